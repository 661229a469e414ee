/*
 * Shows the privacy screen. Two links open the privacy policy and the service agreement in
 * WeburlActivity. Agreeing stores the consent flag and closes the screen, and refusing exits the
 * whole app through BaseApplication.
 */
package com.zaldevel.yuwen;

import android.os.Bundle;
import android.view.View;

import app.calverio.AppConstants;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseclass.BaseApplication;

import ui.baseform.WeburlActivity;

/**
 * 隐私政策: shown at launch until accepted; refusing leaves the app.
 */
public class YinsiActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yinsi);
        findViewById(R.id.tvYinsi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same URL template is filled with article id "1" for the policy and "3" for
                // the agreement.
                WeburlActivity.openUrl(YinsiActivity.this, String.format(AppConstants.App_ShownewsUrl, "1"), "隐私政策");
            }
        });
        findViewById(R.id.tvXieyi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WeburlActivity.openUrl(YinsiActivity.this, String.format(AppConstants.App_ShownewsUrl, "3"), "软件服务协议");
            }
        });
        findViewById(R.id.btnAgree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is saved before finish, so the screen that resumes next can already see
                // the consent.
                BaseApplication.getInstance().SaveIfYinsi(true);
                finish();
            }
        });
        findViewById(R.id.btnRefuse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseApplication.getInstance().exitApp(YinsiActivity.this);
            }
        });
    }

}
