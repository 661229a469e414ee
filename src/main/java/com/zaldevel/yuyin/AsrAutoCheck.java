package com.zaldevel.yuyin;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;

import java.util.Map;

/**
 * Checks that speech recognition can start with the given parameters: the microphone permission
 * and, for offline decoding, the decoder setting. Reports with what 100 and itself as obj.
 */
public class AsrAutoCheck {
    private final Context context;
    private final Handler handler;
    private final boolean enableOffline;
    private String errorMessage = "";

    public AsrAutoCheck(Context context, Handler handler, boolean enableOffline) {
        this.context = context;
        this.handler = handler;
        this.enableOffline = enableOffline;
    }

    public void checkAsr(Map<String, Object> params) {
        synchronized (this) {
            errorMessage = "";
            if (context.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                errorMessage = "缺少录音权限 RECORD_AUDIO";
            } else if (enableOffline && !Integer.valueOf(2).equals(params.get("decoder"))) {
                errorMessage = "离线识别需要 decoder=2";
            }
        }
        handler.sendMessage(handler.obtainMessage(100, this));
    }

    /** The last check's error, or "" when it passed. */
    public synchronized String obtainErrorMessage() {
        return errorMessage;
    }
}
