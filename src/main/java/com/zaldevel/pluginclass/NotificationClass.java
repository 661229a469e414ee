/*
 * Builds the download notification that both services fill in and post, with ticker text, a custom
 * layout and a tap action that opens BaseActivity.
 */
package com.zaldevel.pluginclass;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.utils.R;

public class NotificationClass extends Notification {

    private Context mContext;

    @SuppressWarnings("deprecation")
    public NotificationClass(Context context, CharSequence text) {
        super(android.R.drawable.stat_sys_download_done, text,System.currentTimeMillis());
        mContext = context;
        // The assignment replaces any earlier flags, leaving only auto-cancel, so a tap dismisses
        // it.
        flags = Notification.FLAG_AUTO_CANCEL;
        // The layout must hold tvDownloadInfo, pbBar and tvScale, which the services set.
        contentView = new RemoteViews(mContext.getPackageName(), R.layout.plugin_bind_view);

        /****************************** 下载Notification start ********************************/
        Intent mIntent = new Intent(mContext, BaseActivity.class);
        // Single-top reuses a BaseActivity already on top instead of stacking another.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT gives every such notification the same
        // PendingIntent.
        PendingIntent pi = PendingIntent.getActivity(mContext, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        contentIntent = pi;
        /****************************** 下载Notification end ********************************/
    }
}
