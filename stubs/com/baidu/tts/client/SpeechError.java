/* Stand-in for the Baidu speech synthesis SDK (not served by any registry): an error with its code. */
package com.baidu.tts.client;

public class SpeechError {
    public int code;
    public String description;

    public SpeechError(int code, String description) {
        this.code = code;
        this.description = description;
    }
}
