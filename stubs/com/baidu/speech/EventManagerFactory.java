/*
 * Stand-in for the Baidu speech SDK (not served by any registry). There is no microphone or Baidu
 * service here: the system property "asr.microphone" stands for what the microphone hears (empty
 * when unset). asr.start answers on the main thread with asr.ready, asr.begin, asr.partial holding
 * that text as the final result, and asr.finish (Baidu's success text, or its "no result" error when
 * nothing was heard); asr.stop ends with asr.end and asr.exit; asr.cancel drops what is pending.
 */
package com.baidu.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class EventManagerFactory {

    public static EventManager create(Context context, String name) {
        return new Recogniser();
    }

    private static class Recogniser implements EventManager {
        private final List<EventListener> listeners = new ArrayList<>();
        private final Handler main = new Handler(Looper.getMainLooper());
        private boolean started;

        @Override
        public void registerListener(EventListener listener) {
            listeners.add(listener);
        }

        @Override
        public void unregisterListener(EventListener listener) {
            listeners.remove(listener);
        }

        @Override
        public void send(String name, String params, byte[] data, int offset, int length) {
            try {
                if (name.equals("asr.start")) {
                    started = true;
                    String heard = System.getProperty("asr.microphone", "");
                    post("asr.ready", "{}");
                    post("asr.begin", "{}");
                    if (heard.isEmpty()) {
                        post("asr.finish", new JSONObject().put("error", 7).put("sub_error", 7001)
                                .put("desc", "No recognition result match.").toString());
                    } else {
                        post("asr.partial", new JSONObject().put("result_type", "final_result").put("best_result", heard)
                                .put("results_recognition", new JSONArray().put(heard)).toString());
                        post("asr.finish", new JSONObject().put("error", 0).put("sub_error", 0)
                                .put("desc", "Speech Recognize success.").toString());
                    }
                } else if (name.equals("asr.stop") && started) {
                    started = false;
                    post("asr.end", "{}");
                    post("asr.exit", "{}");
                } else if (name.equals("asr.cancel")) {
                    started = false;
                    main.removeCallbacksAndMessages(null);
                }
            } catch (org.json.JSONException ex) {
                throw new IllegalStateException(ex);
            }
        }

        private void post(final String event, final String params) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    for (EventListener listener : new ArrayList<>(listeners)) {
                        listener.onEvent(event, params, null, 0, 0);
                    }
                }
            });
        }
    }
}
