/*
 * Receives the speech synthesizer's callbacks and logs start, finish and error events through
 * ShowErrorInfo, each with its sequence id. Only two events reach the handler: message 1 when
 * playback finishes and message 0 on an error. Data and progress callbacks do nothing.
 */
package com.zaldevel.yuyin;

import android.os.Handler;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.zaldevel.commutils.CommFunClass;

/**
 * 发音监听
 */
public class SpeechTtsListener implements SpeechSynthesizerListener {
    /**
     * Must not be null, because onSpeechFinish and onError send to it without a check.
     */
    private Handler mainHandler;

    public SpeechTtsListener(Handler mainhandler) {
        this.mainHandler=mainhandler;
    }

    @Override
    public void onSynthesizeStart(String s) {
        CommFunClass.ShowErrorInfo("准备开始合成,序列号:" + s);

    }

    @Override
    public void onSynthesizeDataArrived(String s, byte[] bytes, int i) {
    }

    @Override
    public void onSynthesizeFinish(String s) {
        CommFunClass.ShowErrorInfo("合成结束回调, 序列号:" + s);
    }

    @Override
    public void onSpeechStart(String s) {
        CommFunClass.ShowErrorInfo("播放开始回调, 序列号:" + s);
    }

    @Override
    public void onSpeechProgressChanged(String s, int i) {
    }

    @Override
    public void onSpeechFinish(String s) {
        CommFunClass.ShowErrorInfo("播放结束回调, 序列号:" + s);
        // The empty message 1 is the only signal of finished playback that reaches the owner.
        mainHandler.sendEmptyMessage(1);
    }

    @Override
    public void onError(String s, SpeechError speechError) {
        CommFunClass.ShowErrorInfo("错误发生：" + speechError.description + "，错误编码：" + speechError.code + "，序列号:" + s);
        // Errors are reported as message 0, so the handler can tell them from a finished playback.
        mainHandler.sendEmptyMessage(0);
    }
}
