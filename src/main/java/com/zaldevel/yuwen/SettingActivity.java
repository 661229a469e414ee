/*
 * Builds the settings screen and attaches an action to each row. These actions are: opening the
 * permission settings, two share actions through GlobalApp.setOneKeyShare, two web pages opened in
 * WeburlActivity, and a "close recommendation" option. All wiring happens once in onCreate, and no
 * state is kept between clicks.
 */
package com.zaldevel.yuwen;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.calverio.AppConstants;
import app.calverio.GlobalApp;
import app.calverio.PermissionNewUtils;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseApplication;

import ui.baseform.WeburlActivity;

/**
 * 界面：系统设置
 */
public class SettingActivity extends BaseActivity {
    TextView tvBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        tvBack = (TextView) findViewById(R.id.tvBack);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {finish();}
        });

        // The permission handling itself is done by PermissionNewUtils with this activity as
        // context.
        LinearLayout layoutPermission = (LinearLayout) findViewById(R.id.LayoutPermission);
        layoutPermission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionNewUtils.settingAllPermission(SettingActivity.this);
            }
        });
        LinearLayout layoutShare = (LinearLayout) findViewById(R.id.LayoutShare);
        layoutShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The invite link puts the current user's SysID into the App_ShareUserUrl
                // template, so each user shares a link tied to their own ID.
                GlobalApp globalClass = GlobalApp.getGlobalApp();
                BaseAppConfig baseAppConfig = globalClass.GetBaseAppConfig();
                String imgUrl = AppConstants.App_ShareImageUrl;
                // The title joins the app name with a fixed invite suffix. The body text comes
                // from the app_share string resource.
                String shareTitle = getString(R.string.app_name)+"【邀请加入】";
                String shareText = getString(R.string.app_share);
                String HrefUrl = String.format(AppConstants.App_ShareUserUrl,
                        baseAppConfig.getSysID());
                globalClass.setOneKeyShare(shareTitle, shareText, HrefUrl, imgUrl);
            }
        });

        LinearLayout layoutShareMaterial = (LinearLayout) findViewById(R.id.LayoutSharez);
        layoutShareMaterial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the invite share, this share does not depend on the user. Its title, text
                // and link to the Yuwen info page under App_HomePage are fixed.
                GlobalApp globalClass = GlobalApp.getGlobalApp();
                String imgUrl = AppConstants.App_ShareImageUrl;
                String shareTitle = "免费参加下载语文资料活动";
                String shareText = "欢迎参加领取小学生语文学习资料下载活动，3种方式都可以免费领取资料";
                String HrefUrl = AppConstants.App_HomePage+"AppSaas/Index/getYuwenInfo.html";
                globalClass.setOneKeyShare(shareTitle, shareText, HrefUrl, imgUrl);
            }
        });

        LinearLayout layoutXieyi = (LinearLayout) findViewById(R.id.LayoutXieyi);
        layoutXieyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "3" fills the App_ShownewsUrl template for the page titled as the service
                // agreement.
                String HrefUrl = String.format(AppConstants.App_ShownewsUrl, "3");
                WeburlActivity.openUrl(SettingActivity.this, HrefUrl,"软件服务协议");
            }
        });

        LinearLayout layoutYinsi = (LinearLayout) findViewById(R.id.LayoutYinsi);
        layoutYinsi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same template with "1" gives the privacy policy page.
                String HrefUrl = String.format(AppConstants.App_ShownewsUrl, "1");
                WeburlActivity.openUrl(SettingActivity.this, HrefUrl,"隐私政策");
            }
        });

        LinearLayout layoutClose = (LinearLayout) findViewById(R.id.LayoutClose);
        // The row is hidden when getTheIssue is exactly "I" and shown for any other value. equals
        // is called on the config value, so that value must not be null.
        if(BaseApplication.getInstance().GetBaseAppConfig().getTheIssue().equals("I"))
            layoutClose.setVisibility(View.GONE);
        else
            layoutClose.setVisibility(View.VISIBLE);

        layoutClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing goes through a confirm dialog. Cancel only dismisses it, and only the
                // confirm button changes anything.
                new SweetAlertDialog(SettingActivity.this, SweetAlertDialog.NORMAL_TYPE)
                        .setTitleText("关闭推荐").setContentText("你确定要关闭首页优惠推荐功能，关闭后重新打开应用，首页不在显示推荐栏？")
                        .setCancelText("取消")
                        .setConfirmText("关闭")
                        .showCancelButton(true)
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                            }
                        }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                // Only the saved flag is changed here; nothing on this screen
                                // hides the recommendation bar itself. The dialog text says the
                                // change shows after the app is reopened.
                                BaseApplication.getInstance().SaveIfTuijian(false);
                                sDialog.dismiss();
                            }
                        }).show();
            }
        });
    }


}
