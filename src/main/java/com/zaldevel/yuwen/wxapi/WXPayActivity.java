/*
 * Shows a purchase screen for reading points or an audio course and starts a WeChat Pay or Alipay
 * payment for it. onCreate reads the order from the launching intent's data Uri, fills the labels,
 * wires the buttons and posts a pay log on a background thread. Each pay button writes a new order
 * number into the shared OrderNo field and, if the user is logged in, runs a fetch on a new
 * thread; otherwise a dialog offers LoginActivity. The WeChat reply returns through
 * getWxpayhandler and becomes a PayReq, while the Alipay reply is passed to AlipayUtils.alipaynew.
 */
package com.zaldevel.yuwen.wxapi;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.calverio.AppConstants;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.payutils.AlipayUtils;
import com.zaldevel.xmlparser.XmlPayInfo;
import com.zaldevel.xmlparser.XmlUtils;
import com.zaldevel.xmlparser.XmlZfbPay;
import com.zaldevel.yuwen.LoginActivity;
import com.zaldevel.yuwen.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WXPayActivity extends BaseActivity {

    private TextView tvBack;
    private Button btnLogin;
    private Button btnZfbPay;
    private Button btnWxPay;

    /**
     * Order fields filled from the data Uri and read by the click handlers, setPayLog and the
     * fetch threads. Price is a string in hundredths of a yuan.
     */
    String PayType;
    String ReateID;
    String Title;
    String Price;
    String OrderNo;
    TextView tvTitle;
    TextView tvTime;
    TextView tvPrice;
    TextView tvPayTitle;

    HttpHandler getWxpayhandler = null;
    Handler mResultPayHandler = null;//支付宝支付结果消息


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxpay);

        // The launching intent must carry a data Uri, or uri is null and the next line throws.
        // Each query parameter that is absent comes back null.
        Uri uri = getIntent().getData();
        PayType = uri.getQueryParameter("paytype");
        ReateID = uri.getQueryParameter("reateid");
        Title = uri.getQueryParameter("title");
        Price = uri.getQueryParameter("price");

        tvBack = (TextView) findViewById(R.id.tvBack);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTime = (TextView) findViewById(R.id.tvTime);
        tvPrice = (TextView) findViewById(R.id.tvPrice);
        tvPayTitle = (TextView) findViewById(R.id.tvPayTitle);
        // A missing paytype makes this equals call throw NullPointerException. "X" selects reading
        // points and every other value selects the audio course.
        if (PayType.equals("X")){
            tvTitle.setText("购买阅读积分");
            tvPayTitle.setText("小说阅读，充值积分");
        }
        else{
            tvTitle.setText("购买音频教程");//不是小说就是音频教程
            tvPayTitle.setText("音频教程，购买整套");
        }
        tvTime.setText(CommFunClass.getDateFormat("M月d日 HH:mm"));

        // Integer division drops the fraction, so price=1999 shows ￥19元. A missing or non-numeric
        // price throws NumberFormatException.
        tvPrice.setText("￥" + (Integer.parseInt(Price) / 100) + "元");


        getWxpayhandler = new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerSuccess(Object msginfo, int msgid) {
                try {
                    // A null msginfo or any of the seven keys missing throws here. It is caught
                    // below and only printed, so WeChat receives no request.
                    JSONObject json = new JSONObject(msginfo.toString());
                    PayReq request = new PayReq();
                    request.appId = json.getString("appid");
                    request.partnerId = json.getString("partnerid");
                    request.prepayId = json.getString("prepayid");
                    request.nonceStr = json.getString("noncestr");
                    request.timeStamp = json.getString("timestamp");
                    request.packageValue = json.getString("package");
                    request.sign = json.getString("sign");
                    request.extData = "app data"; // optional
                    // A fresh API object is created and registered with the app id on every
                    // success callback, right before sendReq.
                    IWXAPI api = WXAPIFactory.createWXAPI(WXPayActivity.this, "YOUR_WX_APP_ID");
                    api.registerApp("YOUR_WX_APP_ID");
                    api.sendReq(request);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void mHandlerFail(boolean isNetConnect) {

            }
        });
        // Created on the main thread and passed to AlipayUtils.alipaynew as the target for payment
        // results; handleMessage reads msg.what as the result code.
        mResultPayHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int iCode = msg.what;
            }
        };

        // Made visible by the delayed task near the end of onCreate. Tapping it only shows a long
        // toast asking the user to reopen the app after paying.
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommFunClass.showLongToast("付款结束，重新打开APP，就可以使用了。");
            }
        });

        btnZfbPay = (Button) findViewById(R.id.btnZfbPay);
        btnZfbPay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String Name = "";
                String remark = "";
                // The subject and description sent to Alipay follow the same "X" split as the
                // screen labels.
                if (PayType.equals("X")) {
                    Name="[语文]小说阅读,充值积分";
                    remark = "购买小说,阅读积分";
                } else {
                    Name="[语文]购买整套音频教程";
                    remark = "购买整套,音频教程";
                }
                BaseAppConfig baseAppConfig = BaseApplication.getInstance().GetBaseAppConfig();
                // The order number is sysID + "_zfb_jc_" + ReateID + "_" + epoch milliseconds. The
                // timestamp keeps repeated taps distinct unless two taps land in the same
                // millisecond.
                OrderNo = baseAppConfig.getSysID() + "_zfb_jc_" + ReateID + "_" + (new Date()).getTime();

                XmlPayInfo xmlPay = new XmlPayInfo();
                xmlPay.payName = Name;
                xmlPay.payRemark = remark;
                xmlPay.orderNo = OrderNo;
                DecimalFormat df = new DecimalFormat("0.00");
                // Float division, then a two-decimal format: price=1999 gives 19.99 and then
                // "19.99".
                xmlPay.payRMB = df.format(Float.parseFloat(Price) / 100.0);

                // The order number is built before this check, so a tap refused for lack of login
                // still replaces OrderNo.
                if(BaseApplication.getInstance().ifLogin()){
                    getzfbPayInfo(xmlPay);
                }else {
                    // Only the confirm button is shown. Confirming dismisses the dialog and opens
                    // LoginActivity, and the user must then tap pay again.
                    new SweetAlertDialog(WXPayActivity.this, SweetAlertDialog.NORMAL_TYPE)
                            .setTitleText("系统登录")
                            .setContentText("请注册登录后才能支付！")
                            .setConfirmText("登录")
                            .showCancelButton(false)
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {

                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismiss();
                                }
                            })
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismiss();
                                    Intent it = new Intent(WXPayActivity.this, LoginActivity.class);
                                    startActivity(it);
                                }
                            })
                            .show();

                }

            }
        });

        btnWxPay = (Button) findViewById(R.id.btnWxPay);
        btnWxPay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                String Name = "";
                // WeChat receives only this subject; this path sends no separate remark.
                if (PayType.equals("X")) {
                    Name="[语文]小说阅读,充值积分";
                } else {
                    Name="[语文]购买整套音频教程";
                }

                BaseAppConfig baseAppConfig = BaseApplication.getInstance().GetBaseAppConfig();
                // Uses the same scheme with "_wx_jc_". The raw Price in hundredths is sent, while
                // Alipay receives yuan.
                OrderNo = baseAppConfig.getSysID() + "_wx_jc_" + ReateID + "_" + (new Date()).getTime();

                if(BaseApplication.getInstance().ifLogin()){
                    getwxPayInfo(OrderNo, Name, Price);
                }else {
                    new SweetAlertDialog(WXPayActivity.this, SweetAlertDialog.NORMAL_TYPE)
                            .setTitleText("系统登录")
                            .setContentText("请注册登录后才能支付！")
                            .setConfirmText("登录")
                            .showCancelButton(false)
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {

                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismiss();
                                }
                            })
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismiss();
                                    Intent it = new Intent(WXPayActivity.this, LoginActivity.class);
                                    startActivity(it);
                                }
                            })
                            .show();

                }

            }
        });

        // The Handler belongs to the main thread, so the Runnable may change the button there.
        // Nothing cancels it when the activity finishes.
        new Handler().postDelayed(new Runnable() {

            /*
             * 延迟12秒后，显示登录按钮
             */
            @Override
            public void run() {

                btnLogin.setVisibility(View.VISIBLE);

            }
        }, 12000);

        // Called on every onCreate, so each recreation of the activity sends another pay log.
        setPayLog();

    }
    /**
     * 提交支付记录
     */
    private void setPayLog(){
        // The thread sends the log and reads the reply, which is then ignored. Offline state,
        // non-200 statuses and exceptions all end silently.
        new Thread(){
            @Override
            public void run() {
                try {
                    if(NetworkUtils.getCacheNetState()) {
                        BaseAppConfig config = BaseApplication.getInstance().GetBaseAppConfig();
                        String servicepath = AppConstants.AppGetMemberUrl + "/setPayLog/";

                        Map<String, String> loginParams = new HashMap<String, String>();
                        // The "PayType" parameter carries ReateID rather than the PayType field.
                        // UserID is the sysID from the app config.
                        loginParams.put("OprType", "小学生语文");
                        loginParams.put("UserID", config.getSysID());
                        loginParams.put("PayType", ReateID);
                        // The map is turned into a string by getHttpRequestXML and appended
                        // directly after the path.
                        String xmlstring = CommFunClass.getHttpRequestXML(loginParams);
                        servicepath = servicepath + xmlstring;

                        URL url = new URL(servicepath);
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.setRequestMethod("POST");
                        connection.setReadTimeout(5000);
                        int code = connection.getResponseCode();
                        if (code == 200) {
                            InputStream inputstream = connection.getInputStream();
                            CommFunClass.getUTF8String(inputstream);
                        }

                    }
                } catch (Exception e) {
                }
            }
        }.start();
    }

    /**
     * 获取微信付款信息
     */
    private void getwxPayInfo(final String orderid, final String subject, final String price) {
        // The network call runs off the main thread, where Android forbids network I/O. The
        // outcome is posted to getWxpayhandler after the try block in every case.
        new Thread() {
            @Override
            public void run() {
                // Outcome codes in msg.what: -1 when the cached network state reports offline, 1
                // with the body on HTTP 200, -4 on any other status, and -3 on an exception.
                int iMsgid = -1;
                String netinfo = null;
                try {
                    if (NetworkUtils.getCacheNetState()) {
                        // Order number, subject and price in hundredths are concatenated into the
                        // path as they are. The request is a POST with no body.
                        String servicepath = AppConstants.AppPayWxUrl + "/getWxPayInfo.html&OprType=yuwen_course&OrderNo=" + orderid + "&Body=" + subject + "&Price=" + price;

                        URL url = new URL(servicepath);
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.setRequestMethod("POST");
                        // Only the wait for reading the reply is bounded, at 5000 ms.
                        connection.setReadTimeout(5000);
                        int code = connection.getResponseCode();
                        if (code == 200) {
                            InputStream inputstream = connection.getInputStream();
                            netinfo = CommFunClass.getUTF8String(inputstream);
                            iMsgid = 1;
                        } else
                            iMsgid = -4;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    iMsgid = -3;
                }
                Message msg = getWxpayhandler.obtainMessage();
                msg.what = iMsgid;
                msg.obj = netinfo;
                getWxpayhandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Fetches Alipay order parameters on a background thread and starts the payment from that
     * thread. When offline, on a non-200 status or on any exception, nothing is reported back to
     * the screen.
     */
    private void getzfbPayInfo(final XmlPayInfo xmlPay) {
        new Thread() {
            @Override
            public void run() {
                String netinfo = null;
                try {
                    if (NetworkUtils.getCacheNetState()) {
                        String servicepath = AppConstants.AppPayZfbUrl + "/getZfbPayInfo/";

                        Map<String, String> loginParams = new HashMap<String, String>();
                        loginParams.put("OprType", "yuwen_course");
                        loginParams.put("OrderNo", xmlPay.orderNo);
                        loginParams.put("Subject", xmlPay.payName);
                        loginParams.put("Body", xmlPay.payRemark);
                        loginParams.put("Price", xmlPay.payRMB);
                        // The parameter map becomes a string that is appended directly after the
                        // path.
                        String xmlstring = CommFunClass.getHttpRequestXML(loginParams);
                        servicepath = servicepath + xmlstring;

                        URL url = new URL(servicepath);
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.setRequestMethod("POST");
                        connection.setReadTimeout(5000);
                        int code = connection.getResponseCode();
                        if (code == 200) {
                            InputStream inputstream = connection.getInputStream();
                            netinfo = CommFunClass.getUTF8String(inputstream);

                            try {
                                XmlZfbPay xmlZfbPay = new XmlZfbPay();
                                // The XML reply is re-read from its bytes so XmlUtils can fill
                                // XmlZfbPay. alipaynew then gets those fields, the order info and
                                // the result handler.
                                ByteArrayInputStream stream = new ByteArrayInputStream(netinfo.getBytes());
                                XmlUtils.streamText2Model(stream, xmlZfbPay);
                                AlipayUtils.alipaynew(WXPayActivity.this, mResultPayHandler, xmlZfbPay, xmlPay);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }


                } catch (Exception e) {
                }
            }
        }.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen and consumes the key. Any other key returns false without
        // calling super, so it gets no default handling here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } else {
            return false;
        }
    }
}
