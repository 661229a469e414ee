/* Stand-in for the Alibaba OSS Android SDK 1.x (not served by any registry): a bucket is a folder. */
package com.alibaba.sdk.android.oss.storage;

import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.TokenGenerator;

import java.io.File;

public class OSSBucket {
    private final String name;
    private AccessControlList acl;
    private String hostId;
    private TokenGenerator tokenGenerator;

    public OSSBucket(String name) {
        this.name = name;
    }

    public void setBucketACL(AccessControlList acl) { this.acl = acl; }
    public void setBucketHostId(String hostId) { this.hostId = hostId; }
    public void setBucketTokenGen(TokenGenerator tokenGenerator) { this.tokenGenerator = tokenGenerator; }

    /** The bucket's folder. */
    public File getFolder() {
        return new File(System.getProperty("oss.root", new File(System.getProperty("java.io.tmpdir"), "oss").getPath()), name);
    }
}
