/* Stand-in for the Alibaba OSS Android SDK 1.x (not served by any registry): a bucket is a folder. */
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.model.TokenGenerator;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;

/** The buckets are folders under the system property oss.root (default: java.io.tmpdir/oss). */
public class OSSService {
    private TokenGenerator tokenGenerator;
    private AccessControlList acl;
    private String hostId;
    private Context context;
    private ClientConfiguration configuration;

    public void setGlobalDefaultTokenGenerator(TokenGenerator tokenGenerator) { this.tokenGenerator = tokenGenerator; }
    public void setGlobalDefaultACL(AccessControlList acl) { this.acl = acl; }
    public void setGlobalDefaultHostId(String hostId) { this.hostId = hostId; }
    public void setApplicationContext(Context context) { this.context = context; }
    public void setClientConfiguration(ClientConfiguration configuration) { this.configuration = configuration; }

    public OSSBucket getOssBucket(String name) {
        return new OSSBucket(name);
    }

    public OSSFile getOssFile(OSSBucket bucket, String key) {
        return new OSSFile(bucket, key);
    }
}
