/*
 * Reads the connection type from the system connectivity service as 0, 1 or 2. getCacheNetState
 * stores that result in the shared BaseApplication.MobileNetState and then answers true for any
 * connection.
 */
package com.zaldevel.commutils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zaldevel.baseclass.BaseApplication;

/**
 * 网络状态
 */
public class NetworkUtils {

    /** 0 none, 1 wifi, 2 mobile or another network. */
    public static int getCurrentNetInfo() {
        try {
            ConnectivityManager cm = (ConnectivityManager) BaseApplication.getInstance()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // No active network, or one not yet connected, counts as 0, and so does any exception.
            if (info == null || !info.isConnected()) return 0;
            return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
        } catch (Exception ex) {
            return 0;
        }
    }

    /** Checks the network now and keeps the answer in BaseApplication.MobileNetState. */
    public static boolean getCacheNetState() {
        // Writes the shared field, so other code can read the last result without asking the
        // system again.
        BaseApplication.MobileNetState = getCurrentNetInfo();
        return BaseApplication.MobileNetState != 0;
    }
}
