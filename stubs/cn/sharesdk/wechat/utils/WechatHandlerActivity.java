/*
 * Stand-in for ShareSDK's WeChat handler screen (not served by any registry). It reads the request
 * WeChat sends in the WeChat SDK's own bundle form, reports it to the two callbacks and closes.
 */
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;

/**
 * Reads the command type from the intent extras: a get-message request passes a blank message, a
 * show-message request converts WeChat's message into this package's types, and the screen
 * finishes either way.
 */
public class WechatHandlerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            int type = extras.getInt("_wxapi_command_type");
            if (type == ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX) {
                onGetMessageFromWXReq(new WXMediaMessage());
            } else if (type == ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX) {
                onShowMessageFromWXReq(toMessage(new ShowMessageFromWX.Req(extras).message));
            }
        }
        finish();
    }

    private static WXMediaMessage toMessage(com.tencent.mm.opensdk.modelmsg.WXMediaMessage wx) {
        if (wx == null) return null;
        WXMediaMessage msg = new WXMediaMessage();
        msg.title = wx.title;
        msg.description = wx.description;
        if (wx.mediaObject instanceof com.tencent.mm.opensdk.modelmsg.WXAppExtendObject) {
            com.tencent.mm.opensdk.modelmsg.WXAppExtendObject ext = (com.tencent.mm.opensdk.modelmsg.WXAppExtendObject) wx.mediaObject;
            WXAppExtendObject obj = new WXAppExtendObject();
            obj.extInfo = ext.extInfo;
            obj.filePath = ext.filePath;
            msg.mediaObject = obj;
        } else {
            msg.mediaObject = wx.mediaObject;
        }
        return msg;
    }

    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
