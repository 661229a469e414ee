/* Stand-in for the Baidu speech synthesis SDK (not served by any registry): online or offline synthesis. */
package com.baidu.tts.client;

public enum TtsMode {
    ONLINE, OFFLINE, MIX
}
