/*
 * Stand-in for the Baidu speech synthesis SDK (not served by any registry). There is no Baidu
 * service here: auth answers that it cannot be reached, and initTts tells the listener so through
 * onError, as the SDK reports a failed start. Nothing is synthesised.
 */
package com.baidu.tts.client;

import android.content.Context;

import com.baidu.tts.auth.AuthInfo;

public class SpeechSynthesizer {
    public static final String PARAM_SPEAKER = "per";
    public static final String PARAM_VOLUME = "vol";
    public static final String PARAM_SPEED = "spd";
    public static final String PARAM_PITCH = "pit";
    /** The SDK's code for a start without a reachable service. */
    public static final int ERROR_NO_SERVICE = -1;
    private static final String NO_SERVICE = "no Baidu speech service here";

    private static SpeechSynthesizer instance;
    private SpeechSynthesizerListener listener;

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) instance = new SpeechSynthesizer();
        return instance;
    }

    public void setContext(Context context) {
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    public void setAppId(String appId) {
    }

    public void setApiKey(String apiKey, String secretKey) {
    }

    public void setParam(String key, String value) {
    }

    public AuthInfo auth(TtsMode mode) {
        return new AuthInfo(NO_SERVICE);
    }

    public int initTts(TtsMode mode) {
        if (listener != null) listener.onError("0", new SpeechError(ERROR_NO_SERVICE, NO_SERVICE));
        return ERROR_NO_SERVICE;
    }

    public int stop() {
        return 0;
    }

    public void release() {
        listener = null;
        instance = null;
    }
}
