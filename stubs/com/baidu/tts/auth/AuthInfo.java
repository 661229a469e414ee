/* Stand-in for the Baidu speech synthesis SDK (not served by any registry): the answer of auth. */
package com.baidu.tts.auth;

public class AuthInfo {
    /** The reason auth failed. */
    public static class TtsError {
        private final String detailMessage;

        TtsError(String detailMessage) {
            this.detailMessage = detailMessage;
        }

        public String getDetailMessage() {
            return detailMessage;
        }
    }

    private final TtsError error;

    public AuthInfo(String errorMessage) {
        error = errorMessage == null ? null : new TtsError(errorMessage);
    }

    public boolean isSuccess() {
        return error == null;
    }

    public TtsError getTtsError() {
        return error;
    }
}
