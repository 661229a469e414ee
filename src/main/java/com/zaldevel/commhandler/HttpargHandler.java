/*
 * Routes messages posted to this Android Handler into a HandlerargCallback, treating what values
 * -1 to -4 as failures and every other value as success. Each failure shows a timed toast from a
 * string resource and calls mHandlerFail. Codes -1 and -3 share a message, and -4 has its own
 * return-error text. Success passes obj, what, arg1 and arg2 to mHandlerSuccess, so senders can
 * carry two extra ints with a result.
 */
package com.zaldevel.commhandler;

import android.os.Handler;
import android.os.Message;

import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.utils.R;

public class HttpargHandler extends Handler {

    private HandlerargCallback callback = null;

    public HttpargHandler(final HandlerargCallback handlerCallback) {
        callback = handlerCallback;
    }

    @Override
    public void handleMessage(Message msg) {
        BaseApplication baseApp = BaseApplication.getInstance();
        // In every failure branch, mHandlerFail gets true only when msg.obj is null.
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
            CommFunClass.showTimeToast(baseApp.getString(R.string.Network_returnerror));
            if (msg.obj == null) {
                callback.mHandlerFail(true);
            } else {
                callback.mHandlerFail(false);
            }
        }  else {
            callback.mHandlerSuccess(msg.obj, msg.what, msg.arg1,msg.arg2);
        }
    }
}
