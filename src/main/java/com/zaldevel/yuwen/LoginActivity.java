/*
 * Sends the entered login ID and password to the login or register endpoint on a worker thread.
 * The HTTP result goes to loginHandler in a Message whose what is 1 for login, 2 for registration,
 * or a negative error code. On success the reply XML is parsed into XmlGetRegAppLogin: a missing
 * or "0" SysID shows a failure toast, and otherwise the account is saved and the screen closes.
 * The other-sign-in chooser only moves focus to the ID field for choice 4 and otherwise says that
 * way isn't supported.
 */
package com.zaldevel.yuwen;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import app.calverio.AppConstants;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.xmlparser.XmlGetRegAppLogin;
import com.zaldevel.xmlparser.XmlUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import ui.dialog.Dialog_OpenLogin;

/**
 * 登录注册: logs in or registers an app account through the backend and saves it with
 * SaveLoginInfo. Dialog_OpenLogin is the chooser of sign-in ways.
 */
public class LoginActivity extends BaseActivity {
    private EditText edtLoginID, edtPassWord;
    /**
     * Both buttons share this handler; its callbacks read the what code to tell a login reply from
     * a registration reply.
     */
    private HttpHandler loginHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        edtLoginID = (EditText) findViewById(R.id.edtLoginID);
        edtPassWord = (EditText) findViewById(R.id.edtPassWord);
        loginHandler = new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerSuccess(Object obj, int code) {
                // Hides the progress shown in postLogin before parsing, so the screen is usable
                // again even if parsing fails below.
                hiddenProgress();
                try {
                    // The reply string is turned back into a UTF-8 stream because streamText2Model
                    // reads an InputStream. A null obj throws here and is reported through
                    // ShowErrorInfo.
                    InputStream input = new ByteArrayInputStream(obj.toString().getBytes("UTF-8"));
                    XmlGetRegAppLogin xmlobj = new XmlGetRegAppLogin();
                    XmlUtils.streamText2Model(input, xmlobj);
                    // The outcome depends on SysID alone, empty or "0" meaning failure. code picks
                    // the message: 1 means wrong credentials, and anything else means the account
                    // is already taken.
                    if (CommFunClass.IsEmpty(xmlobj.SysID) || xmlobj.SysID.equals("0")) {
                        CommFunClass.showShortToast(code == 1 ? "账号或密码不正确" : "该账号已经被注册");
                    } else {
                        // The parsed model and the login ID field's text are handed to
                        // SaveLoginInfo before finish, so the account is stored before the screen
                        // closes.
                        BaseApplication.getInstance().SaveLoginInfo(xmlobj, edtLoginID.getText().toString());
                        CommFunClass.showShortToast(code == 1 ? "登录成功" : "注册成功");
                        finish();
                    }
                } catch (Exception ex) {
                    CommFunClass.ShowErrorInfo(ex.getMessage());
                }
            }

            @Override
            public void mHandlerFail(boolean objIsNull) {
                // A failure only hides the progress; no message is shown from here.
                hiddenProgress();
            }
        });
        findViewById(R.id.tvBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postLogin("Main/userLogin/", 1);
            }
        });
        findViewById(R.id.btnRegister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postLogin("Main/userRegister/", 2);
            }
        });
        // Created in onCreate, so the chooser's messages arrive on the UI thread. what 4 keeps
        // account login by focusing the ID field, and every other choice shows the unsupported
        // toast.
        final Handler chooseHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // QQ, WeChat and Weibo sign-in services are not part of this app.
                if (msg.what == 4) {
                    edtLoginID.requestFocus();
                } else {
                    CommFunClass.showShortToast("暂不支持该登录方式，请使用账号登录");
                }
            }
        };
        findViewById(R.id.tvOtherLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog_OpenLogin.getObject(LoginActivity.this, chooseHandler).showMenuBottom(v);
            }
        });
    }

    /** what 1 answers a login, 2 a registration. */
    private void postLogin(final String action, final int what) {
        // The ID is trimmed, but the password is sent exactly as typed, so any spaces in it count.
        // Either field being empty stops the method before any request or progress.
        final String loginId = edtLoginID.getText().toString().trim();
        final String passWord = edtPassWord.getText().toString();
        if (CommFunClass.IsEmpty(loginId) || CommFunClass.IsEmpty(passWord)) {
            CommFunClass.showShortToast("请输入账号和密码");
            return;
        }
        // Shown before the thread starts and hidden by either handler callback.
        showProgress(getString(R.string.Network_loadstring));
        new Thread() {
            @Override
            public void run() {
                // Stays null unless the server answers 200. Otherwise the message carries -1 for
                // no cached network, -4 for another HTTP code or -3 for an exception, with no obj.
                String responsetext = null;
                int responsestate;
                try {
                    if (!NetworkUtils.getCacheNetState()) {
                        responsestate = -1;
                    } else {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("LoginID", loginId);
                        params.put("PassWord", passWord);
                        // Both parameters are built into the URL path by getHttpRequestXML, and
                        // the POST carries no body.
                        HttpURLConnection conn = (HttpURLConnection) new URL(AppConstants.App_AppComUrl + action
                                + CommFunClass.getHttpRequestXML(params)).openConnection();
                        conn.setRequestMethod("POST");
                        conn.setReadTimeout(5 * 1000);
                        if (conn.getResponseCode() == 200) {
                            // The body is read as UTF-8 on the worker thread, so the handler only
                            // has to parse a finished string.
                            responsetext = CommFunClass.getUTF8String(conn.getInputStream());
                            responsestate = what;
                        } else {
                            responsestate = -4;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    responsestate = -3;
                }
                // Each tap sends exactly one message, with the status in what and the reply text,
                // or null, in obj.
                Message message = loginHandler.obtainMessage();
                message.what = responsestate;
                message.obj = responsetext;
                loginHandler.sendMessage(message);
            }
        }.start();
    }
}
