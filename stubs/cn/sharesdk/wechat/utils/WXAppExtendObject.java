/* Stand-in for ShareSDK's WeChat app message object (not served by any registry). */
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject {
    public String extInfo;
    public String filePath;
}
