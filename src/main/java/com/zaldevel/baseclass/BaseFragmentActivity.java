/*
 * Base activity that registers itself with BaseApplication when created and owns one reused
 * progress dialog. The OnUi variants post the show and hide calls to the main thread, so
 * background work can call them directly.
 */
package com.zaldevel.baseclass;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

public class BaseFragmentActivity extends FragmentActivity {

    protected SweetAlertDialog progress;
    private String message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passes each instance to the application singleton at creation, before any subclass code
        // after super.onCreate runs.
        BaseApplication.getInstance().addActivity(this);
    }

    /**
     * 显示等待框
     *
     * @param message
     */
    public void showProgress(String message) {
        this.message = message;
        // The title and cancel flag are set only when the dialog is first built; later calls just
        // show it again.
        if (progress == null) {
            progress = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE).setTitleText(this.message);
            progress.setCanceledOnTouchOutside(false);
            progress.setCancelable(true);
        }
        progress.show();

    }


    /**
     * 显示等待框
     *
     * @param message
     */
    public void showProgress(String message, boolean pshow) {
        this.message = message;
        if (progress == null) {
            progress = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE).setTitleText(this.message);
            progress.setCanceledOnTouchOutside(false);
            progress.setCancelable(pshow);
        }
        progress.show();

    }

    /**
     * 隐藏等待框
     */
    public void hiddenProgress() {
        if (progress != null && progress.isShowing())
            progress.dismiss();
    }

    /**
     * 显示进度条
     * @param message
     */
    public void showProgressOnUi(final String message) {
        // Runs on the UI thread, so a worker thread can call this; the dialog is created or shown
        // when the posted Runnable runs, not when this method returns.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgress(message);
            }
        });
    }

    /**
     * 关闭进度条
     */
    public void hiddenProgressOnUi() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hiddenProgress();
            }
        });
    }

}
