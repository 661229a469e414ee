/*
 * Shows a purchase screen for membership plans and, when a library id is supplied, for buying that
 * library with points. onCreate finds the views and reads the library id and pay type from the
 * intent. It then builds the callbacks and starts background requests for the plan prices and a
 * pay log, while onResume fetches the user's points and the library price. Each request runs on
 * its own thread and sends its result as a Message to a handler, so the handlers must exist before
 * any request starts. The buy button either spends points on the library or opens a pay menu,
 * whose choice starts an Alipay or WeChat order and closes the screen.
 */
package com.zaldevel.yuwen;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.calverio.AppConstants;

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
import com.zaldevel.xmlparser.XmlGetReturn;
import com.zaldevel.xmlparser.XmlPayInfo;
import com.zaldevel.xmlparser.XmlUtils;
import com.zaldevel.xmlparser.XmlZfbPay;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import ui.baseform.WeburlActivity;
import ui.dialog.Dialog_ShopPay;

public class BuyMemberActivity extends BaseActivity {
    TextView tvBack, tvZhuan, tvARemark, tvYRemark, tvHRemark, tvMRemark, tvSurplus, tvBuylibrary, tvXieyi, tvLibraryTitle;
    CheckBox ckbBuylibrary, ckbBuyAMember, ckbBuyYMember, ckbBuyHMember, ckbBuyMMember;
    Button btnBuy;
    LinearLayout layoutLibrary;
    /**
     * LibraryId is "0" when no library was supplied, as set in initData, and PayType falls back to
     * "0" the same way. OrderNo holds the last order number built by mSetPayTypeHandler.
     */
    String LibraryId = "", PayType = "", OrderNo = "";

    /**
     * Each handler receives one request's result: libraryhandler for getLibraryInfo,
     * buylibraryhandler for buyLibrary, getMemberBuyhandler for the plan prices and
     * getWxMemberBuyhandler for the WeChat order data. All of them stay null until initHandler
     * runs.
     */
    HttpHandler libraryhandler = null, buylibraryhandler = null, getMemberBuyhandler = null, getWxMemberBuyhandler = null;
    XmlZfbPay xmlZFB;
    /**
     * The selected plan. BuyType is the code put into order numbers and the pay log (A lifetime, Y
     * year, H half year, M month) and BuyTitle is its label. BuyValue is its amount, which the
     * Alipay path divides by 100. The per-plan values start as these defaults and are replaced
     * when the price request succeeds.
     */
    String BuyType = "A", BuyTitle = "终身会员", BuyValue = "1700", BuyMValue = "80", BuyHValue = "400", BuyYValue = "700", BuyAValue = "1700";
    /**
     * mSetPayTypeHandler receives the choice from the pay menu, and mResultPayHandler receives the
     * Alipay result.
     */
    Handler mResultPayHandler = null, mSetPayTypeHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buymember);

        // The order matters. Views must be found before listeners and intent data touch them, and
        // initHandler must run before getMemberBuy because that thread sends to
        // getMemberBuyhandler when it finishes.
        initView();
        initClick();
        initData();
        initHandler();
        getMemberBuy();
        // setPayLog sends BuyType as it stands now, which is still the default "A" because no
        // click can have happened yet.
        setPayLog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after onCreate, so initData has already set LibraryId. Points are
        // requested only for a real library and a logged-in user, and the request repeats on each
        // return to the screen, for example after coming back from the login screen.
        if (!LibraryId.equals("0") && BaseApplication.getInstance().ifLogin()) {
            requestLibrary("getLibraryInfo", libraryhandler);
        }
    }

    private void initView() {
        tvBack = findViewById(R.id.tvBack);
        tvZhuan = findViewById(R.id.tvZhuan);
        tvARemark = findViewById(R.id.tvARemark);
        tvYRemark = findViewById(R.id.tvYRemark);
        tvHRemark = findViewById(R.id.tvHRemark);
        tvMRemark = findViewById(R.id.tvMRemark);
        tvXieyi = findViewById(R.id.tvXieyi);
        // The agreement link points to news page 15, built from the format string in AppConstants.
        tvXieyi.setText(Html.fromHtml("开通前请阅读&nbsp;<a href='" + String.format(AppConstants.App_ShownewsUrl, "15") + "'><font color='#00BCD4'>《会员服务协议》</font></a>"));
        tvXieyi.setMovementMethod(LinkMovementMethod.getInstance());

        // replace the URL spans so the link opens in the in-app web page
        CharSequence text = tvXieyi.getText();
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) tvXieyi.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            // clearSpans drops every span produced from the HTML, including the font color, so
            // only the click spans added below remain. Each one is placed at the start and end of
            // the link it replaces.
            style.clearSpans();
            for (URLSpan url : urls) {
                YsURLSpan myURLSpan = new YsURLSpan(url.getURL());
                style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            tvXieyi.setText(style);
        }

        layoutLibrary = findViewById(R.id.layoutLibrary);
        tvSurplus = findViewById(R.id.tvSurplus);
        tvBuylibrary = findViewById(R.id.tvBuylibrary);
        tvLibraryTitle = findViewById(R.id.tvLibraryTitle);
        ckbBuylibrary = findViewById(R.id.ckbBuylibrary);
        ckbBuyAMember = findViewById(R.id.ckbBuyAMember);
        ckbBuyYMember = findViewById(R.id.ckbBuyYMember);
        ckbBuyHMember = findViewById(R.id.ckbBuyHMember);
        ckbBuyMMember = findViewById(R.id.ckbBuyMMember);
        btnBuy = findViewById(R.id.btnBuy);
    }

    /**
     * Click span that opens its URL inside the app through WeburlActivity with a fixed title,
     * instead of the external browser that a URLSpan would launch.
     */
    private class YsURLSpan extends ClickableSpan {
        private String mUrl;

        YsURLSpan(String url) {
            mUrl = url;
        }

        @Override
        public void onClick(View view) {
            // A color with alpha 00 is fully transparent, so this clears the press highlight on
            // the TextView.
            view.setBackgroundColor(Color.parseColor("#00ffffff"));
            WeburlActivity.openUrl(BuyMemberActivity.this, mUrl, "会员服务协议");
        }
    }

    private void initClick() {
        tvBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        tvZhuan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // News page 2 holds the page on earning points.
                String url = String.format(AppConstants.App_ShownewsUrl, "2");
                WeburlActivity.openUrl(BuyMemberActivity.this, url, "怎么赚积分");
            }
        });

        ckbBuyAMember.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The five checkboxes act as one group, so checking one unchecks the others.
                // Clicking a checked box to uncheck it leaves BuyType, BuyTitle and BuyValue as
                // they were.
                if (ckbBuyAMember.isChecked()) {
                    ckbBuylibrary.setChecked(false);
                    ckbBuyYMember.setChecked(false);
                    ckbBuyHMember.setChecked(false);
                    ckbBuyMMember.setChecked(false);
                    BuyType = "A";
                    BuyTitle = "终身会员";
                    // BuyValue takes the lifetime amount held at the moment of the click.
                    BuyValue = BuyAValue;
                }
            }
        });

        ckbBuyYMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (ckbBuyYMember.isChecked()) {
                    ckbBuylibrary.setChecked(false);
                    ckbBuyAMember.setChecked(false);
                    ckbBuyHMember.setChecked(false);
                    ckbBuyMMember.setChecked(false);
                    BuyType = "Y";
                    BuyTitle = "一年会员";
                    BuyValue = BuyYValue;
                }
            }
        });

        ckbBuyHMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (ckbBuyHMember.isChecked()) {
                    ckbBuylibrary.setChecked(false);
                    ckbBuyAMember.setChecked(false);
                    ckbBuyYMember.setChecked(false);
                    ckbBuyMMember.setChecked(false);
                    BuyType = "H";
                    BuyTitle = "半年会员";
                    BuyValue = BuyHValue;
                }
            }
        });

        ckbBuyMMember.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (ckbBuyMMember.isChecked()) {
                    ckbBuylibrary.setChecked(false);
                    ckbBuyAMember.setChecked(false);
                    ckbBuyYMember.setChecked(false);
                    ckbBuyHMember.setChecked(false);
                    BuyType = "M";
                    BuyTitle = "一月会员";
                    BuyValue = BuyMValue;
                }
            }
        });

        ckbBuylibrary.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Choosing the library leaves the plan fields unchanged. btnBuy checks this box
                // first, so the plan fields do not matter while it is checked.
                if (ckbBuylibrary.isChecked()) {
                    ckbBuyAMember.setChecked(false);
                    ckbBuyYMember.setChecked(false);
                    ckbBuyHMember.setChecked(false);
                    ckbBuyMMember.setChecked(false);
                }
            }
        });

        btnBuy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (ckbBuylibrary.isChecked()) {
                    // The tags hold the raw numbers stored by libraryhandler: the user's points
                    // and the library price. With 30 points and a price of 50 the toast is shown,
                    // while 50 and 50 is enough, since only a price above the balance is refused.
                    int surplus = Integer.parseInt(tvSurplus.getTag().toString());
                    int buyprice = Integer.parseInt(tvBuylibrary.getTag().toString());
                    if (buyprice > surplus) {
                        CommFunClass.showShortToast("你的积分太少，不能购买该题库！");
                    } else {
                        requestLibrary("buyLibrary", buylibraryhandler);
                    }
                } else {
                    // Without the library the pay menu opens, anchored at tvBack, and its choice
                    // comes back as a Message to mSetPayTypeHandler.
                    Dialog_ShopPay.getObject(BuyMemberActivity.this, mSetPayTypeHandler).showMenuBottom(tvBack);
                }
            }
        });
    }

    private void initData() {
        // The library id is taken first from the extra, then from the pid query parameter of the
        // link that opened the screen, and otherwise defaults to "0" for no library. The pay type
        // follows the same order with the paytype parameter.
        LibraryId = getIntent().getStringExtra("LibraryId");
        if (CommFunClass.IsEmpty(LibraryId) && getIntent().getData() != null) {
            LibraryId = getIntent().getData().getQueryParameter("pid");
        }
        if (CommFunClass.IsEmpty(LibraryId)) {
            LibraryId = "0";
        }

        PayType = getIntent().getStringExtra("paytype");
        if (CommFunClass.IsEmpty(PayType) && getIntent().getData() != null) {
            PayType = getIntent().getData().getQueryParameter("paytype");
        }
        if (CommFunClass.IsEmpty(PayType)) {
            PayType = "0";
        }

        // With no library, the library section is hidden and the lifetime plan is preselected to
        // match the default BuyType "A". Otherwise the library box is preselected and the section
        // is shown.
        if (LibraryId.equals("0")) {
            ckbBuylibrary.setChecked(false);
            ckbBuyAMember.setChecked(true);
            ckbBuyYMember.setChecked(false);
            ckbBuyHMember.setChecked(false);
            ckbBuyMMember.setChecked(false);
            layoutLibrary.setVisibility(View.GONE);
        } else {
            ckbBuylibrary.setChecked(true);
            ckbBuyAMember.setChecked(false);
            ckbBuyYMember.setChecked(false);
            ckbBuyHMember.setChecked(false);
            ckbBuyMMember.setChecked(false);
            layoutLibrary.setVisibility(View.VISIBLE);
        }

        // A logged-out user is sent to the login screen while this screen stays underneath it.
        if (!BaseApplication.getInstance().ifLogin()) {
            Intent intent = new Intent(BuyMemberActivity.this, LoginActivity.class);
            startActivity(intent);
        }
    }

    private void initHandler() {
        // The price answer is XML whose Return field holds four comma-separated whole numbers.
        // Fewer than four, or one that is not a number, throws and leaves the default prices in
        // place.
        getMemberBuyhandler = new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerFail(boolean ifNoNetWork) {
            }

            @Override
            public void mHandlerSuccess(Object obj, int code) {
                try {
                    XmlGetReturn xml = new XmlGetReturn();
                    XmlUtils.streamText2Model(new ByteArrayInputStream(obj.toString().getBytes()), xml);
                    // prices in order: month, half year, year, lifetime
                    String[] prices = xml.Return.split(",");
                    int priceMonth = Integer.parseInt(prices[0]);
                    int priceHalfYear = Integer.parseInt(prices[1]);
                    int priceYear = Integer.parseInt(prices[2]);
                    int priceLifetime = Integer.parseInt(prices[3]);
                    // Each price is multiplied by 10 to get the stored amount. With a lifetime
                    // price of 170, BuyAValue becomes "1700" and the label reads 特价￥17.0元 with an
                    // original price of 170. The Alipay path later charges 1700 / 100 = 17.00.
                    BuyMValue = Integer.toString(priceMonth * 10);
                    BuyHValue = Integer.toString(priceHalfYear * 10);
                    BuyYValue = Integer.toString(priceYear * 10);
                    BuyAValue = Integer.toString(priceLifetime * 10);
                    // BuyValue is set to the lifetime amount whichever box is checked at this
                    // moment.
                    BuyValue = BuyAValue;
                    DecimalFormat df = new DecimalFormat("0.0");
                    try {
                        SpannableString sp = new SpannableString("【终身会员】 限时 特价￥" + df.format(priceLifetime / 10d) + "元，原价" + priceLifetime + "元");
                        // Characters 0 to 6 are the bracketed plan name, shown red, and 6 to 10
                        // are the " 限时 " tag, white on green. These fixed offsets hold because
                        // every plan name is four characters inside the brackets.
                        sp.setSpan(new ForegroundColorSpan(Color.RED), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        sp.setSpan(new ForegroundColorSpan(Color.WHITE), 6, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        sp.setSpan(new BackgroundColorSpan(Color.rgb(0, 205, 151)), 6, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tvARemark.setText(sp);

                        sp = new SpannableString("【一年会员】 限时 特价￥" + df.format(priceYear / 10d) + "元，原价" + priceYear + "元");
                        sp.setSpan(new ForegroundColorSpan(Color.RED), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        sp.setSpan(new ForegroundColorSpan(Color.WHITE), 6, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        sp.setSpan(new BackgroundColorSpan(Color.rgb(0, 205, 151)), 6, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tvYRemark.setText(sp);

                        sp = new SpannableString("【半年会员】 限时 特价￥" + df.format(priceHalfYear / 10d) + "元，原价" + priceHalfYear + "元");
                        sp.setSpan(new ForegroundColorSpan(Color.RED), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        sp.setSpan(new ForegroundColorSpan(Color.WHITE), 6, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        sp.setSpan(new BackgroundColorSpan(Color.rgb(0, 205, 151)), 6, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tvHRemark.setText(sp);

                        sp = new SpannableString("【一月会员】 限时 特价￥" + df.format(priceMonth / 10d) + "元，原价" + priceMonth + "元");
                        sp.setSpan(new ForegroundColorSpan(Color.RED), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        sp.setSpan(new ForegroundColorSpan(Color.WHITE), 6, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        sp.setSpan(new BackgroundColorSpan(Color.rgb(0, 205, 151)), 6, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tvMRemark.setText(sp);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Builds a WeChat SDK PayReq from the JSON order data and passes it to IWXAPI.sendReq. A
        // missing key throws JSONException, and its message is shown as a toast.
        getWxMemberBuyhandler = new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerFail(boolean ifNoNetWork) {
            }

            @Override
            public void mHandlerSuccess(Object obj, int code) {
                try {

                    JSONObject json = new JSONObject(obj.toString());
                    PayReq request = new PayReq();
                    request.appId = json.getString("appid");
                    request.partnerId = json.getString("partnerid");
                    request.prepayId = json.getString("prepayid");
                    request.nonceStr = json.getString("noncestr");
                    request.timeStamp = json.getString("timestamp");
                    request.packageValue = json.getString("package");
                    request.sign = json.getString("sign");
                    request.extData = "app data";

                    // The API object is created and registered with the same app id before the
                    // request is sent.
                    IWXAPI wxapi = WXAPIFactory.createWXAPI(BuyMemberActivity.this, "YOUR_WECHAT_APP_ID");
                    wxapi.registerApp("YOUR_WECHAT_APP_ID");
                    wxapi.sendReq(request);
                } catch (Exception e) {
                    CommFunClass.showLongToast(e.getMessage());
                    e.printStackTrace();
                }
            }
        });

        // Return holds the points balance, the library price and the library title,
        // comma-separated in that order. The first two are also stored as tags so the buy button
        // can compare them.
        libraryhandler = new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerFail(boolean ifNoNetWork) {
            }

            @Override
            public void mHandlerSuccess(Object obj, int code) {
                try {
                    XmlGetReturn xml = new XmlGetReturn();
                    XmlUtils.streamText2Model(new ByteArrayInputStream(obj.toString().getBytes()), xml);
                    String[] values = xml.Return.split(",");
                    tvSurplus.setText("您有" + values[0] + "积分");
                    tvSurplus.setTag(values[0]);
                    tvBuylibrary.setText("选择的题库需要" + values[1] + "积分");
                    tvBuylibrary.setTag(values[1]);
                    tvLibraryTitle.setText(values[2]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Return is the text "true" after a successful points purchase, which closes the screen.
        // Any other value only shows a failure toast and keeps the screen open.
        buylibraryhandler = new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerFail(boolean ifNoNetWork) {
            }

            @Override
            public void mHandlerSuccess(Object obj, int code) {
                try {
                    XmlGetReturn xml = new XmlGetReturn();
                    XmlUtils.streamText2Model(new ByteArrayInputStream(obj.toString().getBytes()), xml);
                    if (xml.Return.equals("true")) {
                        CommFunClass.showLongToast("购买成功，重新打开APP，就可以使用了。");
                        finish();
                    } else {
                        CommFunClass.showLongToast("购买失败！");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Runs when a payment method is chosen from the menu. The order number joins the system
        // id, the method, the pay type, the plan code and the current time in milliseconds. For
        // example, system id 123, pay type 0 and plan A give 123_zfb_0_A_ followed by the time.
        mSetPayTypeHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // An empty pay type falls back to "hy" before it goes into the order number.
                if (CommFunClass.IsEmpty(PayType)) {
                    PayType = "hy";
                }
                BaseAppConfig config = BaseApplication.getInstance().GetBaseAppConfig();
                String Body = "[语文]" + BuyTitle;
                // what == 2 is Alipay, anything else WeChat Pay
                if (msg.what == 2) {
                    OrderNo = config.getSysID() + "_zfb_" + PayType + "_" + BuyType + "_" + new Date().getTime();

                    XmlPayInfo payInfo = new XmlPayInfo();
                    payInfo.payName = Body;
                    payInfo.payRemark = "您选择购买:" + BuyTitle;
                    // The stored amount is divided by 100 and formatted with two decimals, so
                    // "700" becomes "7.00".
                    payInfo.payRMB = new DecimalFormat("0.00").format(Float.parseFloat(BuyValue) / 100.0);
                    payInfo.orderNo = OrderNo;
                    getZfbPayInfoSign(payInfo);
                    // The screen closes as soon as the request thread starts, and that thread
                    // still uses this activity and mResultPayHandler for the Alipay step.
                    finish();
                } else {
                    OrderNo = config.getSysID() + "_wx_" + PayType + "_" + BuyType + "_" + new Date().getTime();
                    // The WeChat path sends BuyValue unchanged as the price, in the same units as
                    // the stored amount.
                    getwxPayInfo(OrderNo, Body, BuyValue);
                    finish();
                }
            }
        };

        mResultPayHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A what of 1 marks a successful Alipay payment, so the user rank is saved as "2"
                // and the user is asked to reopen the app. Other values are ignored.
                if (msg.what == 1) {
                    BaseApplication.getInstance().SaveUserRank("2");
                    CommFunClass.showLongToast("购买成功，重新打开APP，就可以使用了。");
                }
            }
        };
    }

    /**
     * Sends a one-way log entry for the purchase screen with the product name, the user id and
     * BuyType. On a 200 it reads the body and discards it, and it ignores every failure.
     */
    private void setPayLog() {
        new Thread() {
            @Override
            public void run() {
                try {
                    // getCacheNetState gates the request, so nothing is sent without network.
                    if (NetworkUtils.getCacheNetState()) {
                        BaseAppConfig config = BaseApplication.getInstance().GetBaseAppConfig();
                        Map<String, String> params = new HashMap<>();
                        params.put("OprType", "小学生语文");
                        params.put("UserID", config.getSysID());
                        params.put("PayType", BuyType);
                        String requestXML = CommFunClass.getHttpRequestXML(params);
                        String url = AppConstants.AppGetMemberUrl + "/setPayLog/" + requestXML;
                        URL requestUrl = new URL(url);
                        HttpURLConnection conn = (HttpURLConnection) requestUrl.openConnection();
                        conn.setRequestMethod("POST");
                        // The read timeout is 5000 ms, and the connect timeout is left at its
                        // default.
                        conn.setReadTimeout(5000);
                        int statusCode = conn.getResponseCode();
                        if (statusCode == 200) {
                            InputStream is = conn.getInputStream();
                            CommFunClass.getUTF8String(is);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }.start();
    }

    /**
     * Requests WeChat order data for this order and always posts exactly one Message to
     * getWxMemberBuyhandler. The what field is 1 with the body on a 200, -4 on another status, -1
     * without network and -3 on an exception, and obj is null in every case but the first.
     */
    private void getwxPayInfo(final String orderNo, final String Body, final String total_fee) {
        new Thread() {
            @Override
            public void run() {
                String errmsg = null;
                int returnval = 0;
                try {
                    if (NetworkUtils.getCacheNetState()) {
                        // The body text and the price are joined into the query string as they
                        // are.
                        String url = AppConstants.AppPayWxUrl + "/getWxPayInfo.html&OprType=yuwen_member&OrderNo=" + orderNo
                                + "&Body=" + Body + "&Price=" + total_fee;
                        URL requestUrl = new URL(url);
                        HttpURLConnection conn = (HttpURLConnection) requestUrl.openConnection();
                        conn.setRequestMethod("POST");
                        conn.setReadTimeout(5000);
                        int statusCode = conn.getResponseCode();
                        if (statusCode == 200) {
                            InputStream is = conn.getInputStream();
                            errmsg = CommFunClass.getUTF8String(is);
                            returnval = 1;
                        } else {
                            returnval = -4;
                        }
                    } else {
                        returnval = -1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    returnval = -3;
                }
                Message success = getWxMemberBuyhandler.obtainMessage();
                success.what = returnval;
                success.obj = errmsg;
                getWxMemberBuyhandler.sendMessage(success);
            }
        }.start();
    }

    /**
     * Asks the server to sign an Alipay order built from the pay info. On a 200 the XML answer is
     * parsed into xmlZFB and passed, with the order and mResultPayHandler, to
     * AlipayUtils.alipaynew. Another status, no network or an error ends without any message.
     */
    private void getZfbPayInfoSign(final XmlPayInfo xmlPay) {
        new Thread() {
            @Override
            public void run() {
                try {
                    if (NetworkUtils.getCacheNetState()) {
                        Map<String, String> params = new HashMap<>();
                        params.put("OprType", "yuwen_member");
                        params.put("OrderNo", xmlPay.orderNo);
                        params.put("Subject", xmlPay.payName);
                        params.put("Body", xmlPay.payRemark);
                        params.put("Price", xmlPay.payRMB);
                        String requestXML = CommFunClass.getHttpRequestXML(params);
                        String url = AppConstants.AppPayZfbUrl + "/getZfbPayInfo/" + requestXML;
                        URL requestUrl = new URL(url);
                        HttpURLConnection conn = (HttpURLConnection) requestUrl.openConnection();
                        conn.setRequestMethod("POST");
                        conn.setReadTimeout(5000);
                        int statusCode = conn.getResponseCode();
                        if (statusCode == 200) {
                            InputStream is = conn.getInputStream();
                            String returnStr = CommFunClass.getUTF8String(is);
                            try {
                                xmlZFB = new XmlZfbPay();
                                XmlUtils.streamText2Model(new ByteArrayInputStream(returnStr.getBytes()), xmlZFB);
                                // This call is made from the background thread, not the main
                                // thread.
                                AlipayUtils.alipaynew(BuyMemberActivity.this, mResultPayHandler, xmlZFB, xmlPay);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        }.start();
    }

    /** The library's points request (getLibraryInfo or buyLibrary) for the user and LibraryId; the answer goes to the handler. */
    private void requestLibrary(final String action, final HttpHandler handler) {
        new Thread() {
            @Override
            public void run() {

                String errmsg = null;
                int returnval = 0;
                try {
                    if (NetworkUtils.getCacheNetState()) {
                        Map<String, String> params = new HashMap<>();
                        params.put("UserID", BaseApplication.getInstance().GetBaseAppConfig().getSysID());
                        params.put("LibraryId", LibraryId);
                        String requestXML = CommFunClass.getHttpRequestXML(params);
                        // The action name becomes a path segment, so the same code serves
                        // getLibraryInfo and buyLibrary. getHttpRequestXML packs the user id and
                        // LibraryId into the final segment.
                        String url = AppConstants.AppGetMemberUrl + "/" + action + "/" + requestXML;
                        URL requestUrl = new URL(url);
                        HttpURLConnection conn = (HttpURLConnection) requestUrl.openConnection();
                        conn.setRequestMethod("POST");
                        conn.setReadTimeout(5000);
                        int statusCode = conn.getResponseCode();
                        if (statusCode == 200) {
                            InputStream is = conn.getInputStream();
                            errmsg = CommFunClass.getUTF8String(is);
                            returnval = 1;
                        } else {
                            returnval = -4;
                        }
                    } else {
                        returnval = -1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    returnval = -3;
                }
                // The result codes follow the same scheme as getwxPayInfo, and the message goes to
                // whichever handler the caller passed in.
                Message success = handler.obtainMessage();
                success.what = returnval;
                success.obj = errmsg;
                handler.sendMessage(success);
            }
        }.start();
    }

    /**
     * Fetches the four plan prices by sending payid 21, and ends with one Message to
     * getMemberBuyhandler using the same result codes as requestLibrary.
     */
    private void getMemberBuy() {
        new Thread() {
            @Override
            public void run() {

                String errmsg = null;
                int returnval = 0;
                try {
                    if (NetworkUtils.getCacheNetState()) {
                        Map<String, String> params = new HashMap<>();
                        params.put("payid", "21");
                        String requestXML = CommFunClass.getHttpRequestXML(params);
                        String url = AppConstants.AppGetMemberUrl + "/getYuwenMemberPrice/" + requestXML;
                        URL requestUrl = new URL(url);
                        HttpURLConnection conn = (HttpURLConnection) requestUrl.openConnection();
                        conn.setRequestMethod("POST");
                        conn.setReadTimeout(5000);
                        int statusCode = conn.getResponseCode();
                        if (statusCode == 200) {
                            InputStream is = conn.getInputStream();
                            errmsg = CommFunClass.getUTF8String(is);
                            returnval = 1;
                        } else {
                            returnval = -4;
                        }
                    } else {
                        returnval = -1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    returnval = -3;
                }
                // getMemberBuyhandler must already exist when the thread reaches this line, which
                // onCreate ensures by calling initHandler first.
                Message success = getMemberBuyhandler.obtainMessage();
                success.what = returnval;
                success.obj = errmsg;
                getMemberBuyhandler.sendMessage(success);
            }
        }.start();
    }
}
