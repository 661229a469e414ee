package com.zaldevel.yuwen;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

/**
 * 启动页: shows the app's name for two seconds; MainActivity waits for its RESULT_OK (request 102)
 * before the privacy check.
 */
public class WelcomeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setResult(RESULT_OK);
                finish();
            }
        }, 2000);
    }
}
