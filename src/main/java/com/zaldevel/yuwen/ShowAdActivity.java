package com.zaldevel.yuwen;

import android.app.Activity;
import android.content.Intent;

import app.calverio.AppConstants;
import ui.baseform.WeburlActivity;

/** The home page's ad: the backend's ad page for the ad id, shown as WeburlActivity shows pages. */
public class ShowAdActivity extends WeburlActivity {

    public static void openAd(Activity pContext, String adId) {
        Intent intent = new Intent(pContext, ShowAdActivity.class);
        intent.putExtra("openurl", AppConstants.App_HomePage + "indexrun.php?s=/AppCom/Index/ShowAd.html&pid=" + adId);
        intent.putExtra("opentitle", "推荐");
        pContext.startActivity(intent);
    }
}
