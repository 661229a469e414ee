/*
 * Like HandlerCallback, but success also receives two integer arguments, arg1 and arg2.
 */
package com.zaldevel.commhandler;

public interface HandlerargCallback {
    void mHandlerSuccess(Object obj, int code, int arg1, int arg2);

    void mHandlerFail(boolean objIsNull);
}
