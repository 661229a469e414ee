/*
 * Routes messages posted to this Android Handler into a HandlerCallback, treating what values -1
 * to -4 as failures and every other value as success. Failures call mHandlerFail, and success
 * passes msg.obj and msg.what to mHandlerSuccess. The callback is stored once by the constructor
 * and then used for each message on the Handler's thread.
 */
package com.zaldevel.commhandler;

import android.os.Handler;
import android.os.Message;

import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.utils.R;

public class HttpHandler extends Handler {

    private HandlerCallback callback = null;

    public HttpHandler(final HandlerCallback handlerCallback) {
        callback = handlerCallback;
    }

    @Override
    public void handleMessage(Message msg) {
        BaseApplication baseApp = BaseApplication.getInstance();
        // Codes -1 and -3 show the same toast and -2 shows another. The flag passed to
        // mHandlerFail is true only when msg.obj is null.
        if (msg.what == -1) {
            CommFunClass.showTimeToast(baseApp.getString(R.string.Network_nonet));
            if (msg.obj == null) {
                callback.mHandlerFail(true);
            } else {
                callback.mHandlerFail(false);
            }
        } else if (msg.what == -2) {
            CommFunClass.showTimeToast(baseApp.getString(R.string.Network_texterror));
            if (msg.obj == null) {
                callback.mHandlerFail(true);
            } else {
                callback.mHandlerFail(false);
            }
        }
        else if (msg.what == -3) {
            CommFunClass.showTimeToast(baseApp.getString(R.string.Network_nonet));
            if (msg.obj == null) {
                callback.mHandlerFail(true);
            } else {
                callback.mHandlerFail(false);
            }
        }
        else if (msg.what == -4) {
            if (msg.obj == null) {
                callback.mHandlerFail(true);
            } else {
                callback.mHandlerFail(false);
            }
        } else {
            callback.mHandlerSuccess(msg.obj, msg.what);
        }
    }
}
