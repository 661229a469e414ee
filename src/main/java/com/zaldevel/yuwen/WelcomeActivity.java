package com.zaldevel.yuwen;

import android.app.Activity;
import android.os.Bundle;

/**
 * 启动页: MainActivity waits for its RESULT_OK (request 102) before the privacy check.
 */
public class WelcomeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK);
        finish();
    }
}
