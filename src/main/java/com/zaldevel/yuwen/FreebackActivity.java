/*
 * Reads the feedback text and, on a worker thread, posts it with the user's SysID as creator and
 * friend id 10000, building the parameters into the URL path. The thread passes a status code to
 * the HttpHandler. Its success callback thanks the user and closes the screen, and its fail
 * callback does nothing here.
 */
package com.zaldevel.yuwen;

import android.os.Bundle;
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

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 意见反馈: sent as a message to the service account 10000, as MessageActivity's questions are.
 */
public class FreebackActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_freeback);
        final EditText edtContext = (EditText) findViewById(R.id.edtContext);
        final HttpHandler sendHandler = new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerSuccess(Object obj, int code) {
                CommFunClass.showShortToast("感谢您的反馈");
                finish();
            }

            @Override
            public void mHandlerFail(boolean objIsNull) {
            }
        });
        findViewById(R.id.tvBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed first, so input of only whitespace counts as empty and is
                // rejected with a toast before any thread starts.
                final String context = edtContext.getText().toString().trim();
                if (CommFunClass.IsEmpty(context)) {
                    CommFunClass.showShortToast("反馈内容不能为空");
                    return;
                }
                new Thread() {
                    @Override
                    public void run() {
                        // The status goes out as what: -1 when there is no cached network, 1 on
                        // HTTP 200, -4 for any other HTTP code and -3 for any exception. The
                        // handler decides which of these reach the success callback.
                        int responsestate;
                        try {
                            if (!NetworkUtils.getCacheNetState()) {
                                responsestate = -1;
                            } else {
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("MContext", context);
                                params.put("CreateID", BaseApplication.getInstance().GetBaseAppConfig().getSysID());
                                params.put("FriendID", "10000");
                                // getHttpRequestXML turns the parameter map into part of the URL
                                // path; the POST sends no body, and the reply body is never read.
                                HttpURLConnection conn = (HttpURLConnection) new URL(AppConstants.App_AppComUrl
                                        + "Main/postSendMessage/" + CommFunClass.getHttpRequestXML(params)).openConnection();
                                conn.setRequestMethod("POST");
                                // Only a read timeout is set; no connect timeout is set here.
                                conn.setReadTimeout(5000);
                                responsestate = conn.getResponseCode() == 200 ? 1 : -4;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            responsestate = -3;
                        }
                        // The message is sent on failure as well, so each tap's thread reports
                        // back to the handler exactly once.
                        Message message = sendHandler.obtainMessage();
                        message.what = responsestate;
                        sendHandler.sendMessage(message);
                    }
                }.start();
            }
        });
    }
}
