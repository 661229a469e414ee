/* Stand-in for the Alibaba OSS Android SDK 1.x (not served by any registry): a bucket is a folder. */
package com.alibaba.sdk.android.oss.model;

public class ClientConfiguration {
    private int connectTimeout, socketTimeout, maxConnections;

    public void setConnectTimeout(int connectTimeout) { this.connectTimeout = connectTimeout; }
    public void setSocketTimeout(int socketTimeout) { this.socketTimeout = socketTimeout; }
    public void setMaxConnections(int maxConnections) { this.maxConnections = maxConnections; }
}
