/* Stand-in for the Alibaba OSS Android SDK 1.x (not served by any registry): a bucket is a folder. */
package com.alibaba.sdk.android.oss.model;

public enum AccessControlList {
    PRIVATE, PUBLIC_READ, PUBLIC_READ_WRITE
}
