/*
 * Provides stateless helpers for a speech-recognition SDK and for splitting text into display
 * lines. StartASR builds the start parameters, can run an AsrAutoCheck on them first, and sends
 * them to the given EventManager as JSON. The two parse methods turn callback JSON into Gson data
 * objects. parseContextData tidies the text and splits it on line breaks, and each piece over
 * lengthMax goes down a fixed chain of splitters: 。 in getPhrase, then ？, then ；, and finally the
 * last comma or a hard cut in getPhraseEnd.
 */
package com.zaldevel.yuyin;

import AsrFinishJson.AsrFinishJsonData;

import AsrPartialJson.AsrPartialJsonData;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.baidu.speech.EventManager;
import com.google.gson.Gson;
import com.zaldevel.commutils.CommFunClass;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Asr常用函数
 */
public class CommFunYuyin {
    public CommFunYuyin() {
    }

    /**
     * 启动Asr
     */
    public static void StartASR(Context mcontext, final int secondTime, final boolean isOffline, final boolean isShowCheck, EventManager asr) {
        try {
            // A LinkedHashMap keeps the keys in insertion order, so the JSON built from it lists
            // the keys in the order they are put.
            Map<String, Object> params = new LinkedHashMap<String, Object>();
            String event = "asr.start";
            params.put("pid", 1536);
            // isOffline chooses the decoder value here and is also passed to AsrAutoCheck, so the
            // check and the request use the same mode.
            if (isOffline) {
                params.put("decoder", 2);
            } else {
                params.put("decoder", 0);
            }
            // 超时时长
            params.put("vad", "dnn");
            params.put("vad.endpoint-timeout", secondTime);
            //是否返回音频
            params.put("accept-audio-data", false);
            //在自动识别过程中，是否回调asr.volume事件。
            params.put("accept-audio-volume", false);
            // 测试是否能离线
            AsrAutoCheck mAsrAutoCheck = null;
            // The check runs on the finished parameter map before it is serialized. asr.send below
            // runs whatever the check reports, since results only come back through the handler.
            if (isShowCheck) {
                mAsrAutoCheck = new AsrAutoCheck(mcontext, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // A message with what 100 carries the AsrAutoCheck in obj; its latest
                        // error text is read while holding that object's lock and then shown.
                        if (msg.what == 100) {
                            AsrAutoCheck autoCheck = (AsrAutoCheck) msg.obj;
                            synchronized (autoCheck) {
                                String message = autoCheck.obtainErrorMessage(); // 获得最近一次校验错误的信息
                                CommFunClass.ShowErrorInfo("AsrAutoCheck:" + message);
                            }
                        }
                    }
                }, isOffline);
                mAsrAutoCheck.checkAsr(params);
            }
            String json = new JSONObject(params).toString();
            // The request carries no audio data, so the buffer is null and the offset and length
            // are 0. An exception anywhere above means nothing is sent.
            asr.send(event, json, null, 0, 0);
        } catch (Exception ex) {
        }
    }

    /**
     * 解析识别结果，只返回最终结果的文本
     *
     * @param result
     * @return
     */
    public static String parseAsrPartialJsonData(String result) {
        // Partial results, an unknown or missing result_type, a null parse result and unparsable
        // JSON all leave this empty string as the result.
        String sText = "";
        try {
            Gson gson = new Gson();
            AsrPartialJsonData resultData = gson.fromJson(result, AsrPartialJsonData.class); //使用Gson解析json格式内容;
            if (resultData != null) {
                String resultType = resultData.getResult_type(); //获得结果类型;
                if (resultType != null) {
                    if (resultType.equals("final_result")) {
                        sText = resultData.getBest_result();
                    } else if (resultType.equals("partial_result")) {
                        sText = "";
                    }
                }
            }
        } catch (Exception ex) {
        }
        return sText;
    }

    /**
     * 解析完成语音
     *
     * @param result
     * @return true:成功,false:错误
     */
    public static Boolean parseAsrFinishJsonData(String result) {
        // Success needs desc to match this exact English text. Any other desc, including null,
        // logs the error code and sub-code and returns false. A null parse result or an exception
        // returns false without logging.
        Boolean isSuccess = false;
        try {
            Gson gson = new Gson();
            AsrFinishJsonData resultData = gson.fromJson(result, AsrFinishJsonData.class);
            if (resultData != null) {
                String resultType = resultData.getDesc(); //获得结果描述;
                if (resultType != null && resultType.equals("Speech Recognize success.")) {
                    isSuccess = true;
                } else {
                    String errorText = "\n错误码:" + resultData.getError();
                    errorText = errorText + "\n错误子码:" + resultData.getSub_error();
                    CommFunClass.ShowErrorInfo("解析错误,原因是:" + resultType + "\n" + errorText);
                }
            }
        } catch (Exception ex) {
        }
        return isSuccess;
    }

    /**
     * 分析文本，按照字符串长度分行
     *
     * @param text      要分行的文本
     * @param lengthMax 分行的最大长度
     * @return 分析后的文本
     */
    public static String[] parseContextData(String text, int lengthMax) {
        // Runs of blank lines are collapsed from the longest run down. For example, nine newlines
        // become five after the first replace and then one after the rest.
        text = text.replace("\r\n", "\n");
        text = text.replace("\n\n\n\n\n", "\n");
        text = text.replace("\n\n\n\n", "\n");
        text = text.replace("\n\n\n", "\n");
        text = text.replace("\n\n", "\n");
        //替换一些常见标点符号
        text = text.replace(".", "。");
        text = text.replace("?", "？");
        text = text.replace(";", "；");
        text = text.replace(",", "，");
        String strReturn = "";
        // All spaces are removed, not just trimmed, so the length checks count only visible
        // characters.
        text = text.replace(" ", "");
        String[] vs = text.split("\n");
        for (int i = 0; i < vs.length; i++) {
            String str = vs[i];
            // Lines that fit are kept whole. Longer ones go to getPhrase. With lengthMax 3,
            // "ab\ncdef" keeps "ab" and passes "cdef" on.
            if (str.length() <= lengthMax) {
                // The emptiness check stops the result from starting with a newline.
                if (CommFunClass.IsEmpty(strReturn)) {
                    strReturn = str.trim();
                } else {
                    strReturn = strReturn + "\n" + str.trim();
                }
            } else {
                if (CommFunClass.IsEmpty(strReturn)) {
                    strReturn = getPhrase(str, lengthMax);
                } else {
                    strReturn = strReturn + "\n" + getPhrase(str, lengthMax);
                }
            }
        }
        // An empty piece joined after earlier text leaves a doubled break, which this pass
        // collapses before the final split.
        strReturn = strReturn.replace("\n\n", "\n");
        return strReturn.split("\n");
    }

    private static String getPhrase(String enString, int lengthMax) {
        // Each mark stays at the end of its piece. A piece still over lengthMax goes to the next
        // level: getPhraseByQuestionMark for ？, then getPhraseBySemicolon for ；, then getPhraseEnd.
        enString = enString.replace("。", "。\n");
        // Trim is applied to each piece that fits, so whitespace left at the edges of a piece does
        // not count against the next one.
        String[] vs = enString.split("\n");
        String strReturn = "";
        for (int i = 0; i < vs.length; i++) {
            String str = vs[i];
            if (str.length() <= lengthMax) {
                if (CommFunClass.IsEmpty(strReturn)) {
                    strReturn = str.trim();
                } else {
                    strReturn = strReturn + "\n" + str.trim();
                }
            } else {
                if (CommFunClass.IsEmpty(strReturn)) {
                    strReturn = getPhraseByQuestionMark(str, lengthMax);
                } else {
                    strReturn = strReturn + "\n" + getPhraseByQuestionMark(str, lengthMax);
                }
            }
        }
        return strReturn;
    }

    private static String getPhraseByQuestionMark(String enString, int lengthMax) {
        enString = enString.replace("？", "？\n");
        String[] vs = enString.split("\n");
        String strReturn = "";
        for (int i = 0; i < vs.length; i++) {
            String str = vs[i];
            if (str.length() <= lengthMax) {
                if (CommFunClass.IsEmpty(strReturn)) {
                    strReturn = str.trim();
                } else {
                    strReturn = strReturn + "\n" + str.trim();
                }
            } else {
                if (CommFunClass.IsEmpty(strReturn)) {
                    strReturn = getPhraseBySemicolon(str, lengthMax);
                } else {
                    strReturn = strReturn + "\n" + getPhraseBySemicolon(str, lengthMax);
                }
            }
        }
        return strReturn;
    }

    private static String getPhraseBySemicolon(String enString, int lengthMax) {
        enString = enString.replace("；", "；\n");
        String[] vs = enString.split("\n");
        String strReturn = "";
        for (int i = 0; i < vs.length; i++) {
            String str = vs[i];
            if (str.length() <= lengthMax) {
                if (CommFunClass.IsEmpty(strReturn)) {
                    strReturn = str.trim();
                } else {
                    strReturn = strReturn + "\n" + str.trim();
                }
            } else {
                if (CommFunClass.IsEmpty(strReturn)) {
                    // An empty modelStr tells getPhraseEnd it is at the start of its output, so it
                    // adds no leading newline.
                    strReturn = getPhraseEnd("", str, lengthMax);
                } else {
                    strReturn = strReturn + "\n" + getPhraseEnd("", str, lengthMax);
                }
            }
        }
        return strReturn;
    }

    /**
     * modelStr is the text this call chain has already produced. When it is non-empty, each new
     * piece is preceded by "\n".
     */
    private static String getPhraseEnd(String modelStr, String enString, int lengthMax) {
        String strReturn = "";
        if (enString.length() <= lengthMax) {
            if (CommFunClass.IsEmpty(modelStr)) {
                strReturn = enString.trim();
            } else {
                strReturn = "\n" + enString.trim();
            }
        } else {
            // 在最大长度内的最后一个逗号处断开，没有逗号则按最大长度断开
            int npos = enString.substring(0, lengthMax).lastIndexOf("，") + 1;
            // With no comma in range, lastIndexOf gives -1 and npos becomes 0, so the cut falls at
            // exactly lengthMax. When lengthMax is at least 1, each call removes at least one
            // character, so the recursion ends.
            if (npos <= 0) {
                npos = lengthMax;
            }
            String newstr = enString.substring(0, npos);
            String leftstr = enString.substring(npos);
            if (CommFunClass.IsEmpty(modelStr)) {
                strReturn = newstr.trim();
            } else {
                strReturn = "\n" + newstr.trim();
            }
            // The text produced so far is passed as modelStr, so every later piece starts on its
            // own line.
            strReturn = strReturn + getPhraseEnd(strReturn, leftstr, lengthMax);
        }
        return strReturn;
    }
}
