package com.zaldevel.payutils;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.zaldevel.xmlparser.XmlPayInfo;
import com.zaldevel.xmlparser.XmlZfbPay;

import java.util.Map;

/**
 * Pays an order through the Alipay SDK. The backend signs the order string (XmlZfbPay.OrderInfo)
 * from the XmlPayInfo fields the caller sent; the outcome goes to the handler: what 1 when paid,
 * 0 otherwise, obj the SDK's memo. Runs on the caller's worker thread, as PayTask requires.
 */
public class AlipayUtils {
    /** Alipay's resultStatus for a completed payment. */
    public static final String PAY_SUCCESS = "9000";

    public static void alipaynew(Activity activity, Handler handler, XmlZfbPay zfbPay, XmlPayInfo payInfo) {
        Map<String, String> result = new PayTask(activity).payV2(zfbPay.OrderInfo, true);
        sendResult(handler, result.get("resultStatus"), result.get("memo"));
    }

    /** The older SDK call, whose answer is text: resultStatus={..};memo={..};result={..}. */
    public static void alipay(Activity activity, Handler handler, XmlZfbPay zfbPay, XmlPayInfo payInfo) {
        String result = new PayTask(activity).pay(zfbPay.OrderInfo, true);
        sendResult(handler, field(result, "resultStatus"), field(result, "memo"));
    }

    private static String field(String result, String name) {
        int begin = result.indexOf(name + "={");
        if (begin < 0) return "";
        begin += name.length() + 2;
        return result.substring(begin, result.indexOf("}", begin));
    }

    private static void sendResult(Handler handler, String status, String memo) {
        Message msg = handler.obtainMessage();
        msg.what = PAY_SUCCESS.equals(status) ? 1 : 0;
        msg.obj = memo;
        handler.sendMessage(msg);
    }
}
