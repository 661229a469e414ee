/* Stand-in for ShareSDK's WeChat message (not served by any registry): the message WeChat hands to the app. */
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {
    public String title;
    public String description;
    public Object mediaObject;
}
