/*
 * On success it receives an object and a code; on failure it receives one objIsNull flag.
 */
package com.zaldevel.commhandler;

public interface HandlerCallback {
    void mHandlerSuccess(Object obj, int code);

    void mHandlerFail(boolean objIsNull);
}
