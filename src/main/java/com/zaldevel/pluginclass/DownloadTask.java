/*
 * Holds the state of one download as a plain bean: the address to fetch, the notification id and
 * the notification itself. Each getter and setter reads or replaces its field as is.
 */
package com.zaldevel.pluginclass;

import android.app.Notification;

/** One queued download of DownloadService or UpdateService: its address, notification and its id. */
public class DownloadTask {
    private String url;
    private int notifyID;
    private Notification notification;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getNotifyID() {
        return notifyID;
    }

    public void setNotifyID(int notifyID) {
        this.notifyID = notifyID;
    }

    public Notification getNotification() {
        return notification;
    }

    public void setNotification(Notification notification) {
        this.notification = notification;
    }
}
