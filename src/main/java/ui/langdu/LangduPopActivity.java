/*
 * Runs a read-aloud practice screen over a list of paragraphs, showing one paragraph at a time.
 * The learner's reading is recorded to a file by MediaRecorder while the same speech goes to a
 * speech recognition EventManager. initData reads the index and list from the Intent, initLangdu
 * splits the current paragraph into per-character entries in langDuData, and onEvent accumulates
 * recognized text in ok_result. stopRecord matches that text by pinyin against the entries, and
 * initContext paints wrong ones red and writes a score back into the list item. Closing returns
 * the list with its scores as the activity result, and navigation and playback are refused while
 * isRecording is true.
 */
package ui.langdu;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.calverio.GlobalApp;
import app.calverio.PermissionNewUtils;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.commutils.BitmapUtil;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.views.RadarView;
import com.zaldevel.yuwen.R;
import com.zaldevel.yuyin.CommFunYuyin;

import data.entity.XmlLangduShow;
import data.entity.XmlPinyinList;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

//朗读
public class LangduPopActivity extends BaseActivity implements EventListener {

    Button btnClose;
    TextView tvCurrentNum;
    TextView tvTotalNum;
    TextView tvContext;
    TextView tvScore;
    /**
     * ivRecord and rvRecord act as one toggle: only one is visible at a time, ivRecord while idle
     * and the radar view while recording.
     */
    ImageView ivRecord;
    RadarView rvRecord;
    TextView tvPrev;
    TextView tvSetting;
    TextView tvPlay;
    TextView tvNext;

    /**
     * Paragraphs received through the Intent; initContext writes pIsTest and pTestScore into its
     * items, and this same list object is returned on close.
     */
    private List<XmlLangduShow> dataList;
    /**
     * Position of the shown paragraph in dataList, kept within 0..size-1 by the prev and next
     * handlers.
     */
    private int indexRow;
    /**
     * Single file used both as the recording target and the playback source; it is built once in
     * initData from the starting index, so moving to another paragraph keeps writing and playing
     * the same file.
     */
    private String soundFile;
    /**
     * One entry per character of the current paragraph's pContext, so entry i lines up with
     * character i when spans are set.
     */
    private List<XmlPinyinList> langDuData;
    private EventManager asr;
    /**
     * Latest partial recognition text, replaced on each asr.partial event.
     */
    private String final_result = "";
    /**
     * Text recognized during the current recording, grown by final_result on each successful
     * asr.finish and cleared when a recording starts.
     */
    private String ok_result = "";
    private MediaPlayer music = null;
    private MediaRecorder recorder = null;
    private Boolean isRecording; //判断是否正在朗读练习

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setPermissionHandler is an instance field, so it is already built when this runs before
        // super.onCreate; the handler shows the explanation panel when the result reports a
        // refusal.
        PermissionNewUtils.settingPermissionNew(this, PermissionNewUtils.code_permission_RECORD_AUDIO,setPermissionHandler);//权限是否申请
        super.onCreate(savedInstanceState);
        setContentView(R.layout.langdu_langdupop);
        initView();
        initClick();
        initData();
    }

    private void initView() {
        btnClose = (Button) findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Returning the list lets the caller see the scores written by initContext during
                // this visit.
                intent.putExtra("datalist", (Serializable) dataList);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        tvCurrentNum = (TextView) findViewById(R.id.tvCurrentNum);
        tvTotalNum = (TextView) findViewById(R.id.tvTotalNum);
        tvContext = (TextView) findViewById(R.id.tvContext);
        tvScore = (TextView) findViewById(R.id.tvScore);
        ivRecord = (ImageView) findViewById(R.id.ivRecord);
        rvRecord = (RadarView) findViewById(R.id.rvRecord);
        tvPrev = (TextView) findViewById(R.id.tvPrev);
        tvSetting = (TextView) findViewById(R.id.tvSetting);
        tvPlay = (TextView) findViewById(R.id.tvPlay);
        tvNext = (TextView) findViewById(R.id.tvNext);
    }

    private void initClick() {
        tvSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three choices map to text sizes of 18, 20 and 22 sp for the paragraph text.
                final String[] fontArray = new String[]{ "正常", "中号", "大号"};
                new AlertDialog.Builder(LangduPopActivity.this).setTitle("选择字体大小").setIcon
                        (R.mipmap.ic_logo).setItems(fontArray, new DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String select = fontArray[which];
                        if (select.equals("正常")) {
                            tvContext.setTextSize(18);
                        } else if (select.equals("中号")) {
                            tvContext.setTextSize(20);
                        } else if (select.equals("大号")) {
                            tvContext.setTextSize(22);
                        }
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", null).show();
            }
        });
        tvPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRecording) {
                    CommFunClass.showShortToast("先停止朗读练习，才能继续操作");
                } else {
                    // Stays at 0 instead of moving below the first paragraph.
                    if (indexRow == 0) {
                        CommFunClass.showShortToast("已经是第一段！");
                    } else {
                        // initLangdu rebuilds the entries with fresh marks, so red characters from
                        // the previous reading are not carried over to the newly shown paragraph.
                        indexRow--;
                        initLangdu();
                    }
                }
            }
        });

        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRecording) {
                    CommFunClass.showShortToast("先停止朗读练习，才能继续操作");
                } else {
                    // With 5 paragraphs the last index is 4, so indexRow 4 stops here and indexes
                    // 0 to 3 move forward.
                    if (indexRow >= dataList.size()-1) {
                        CommFunClass.showShortToast("已经是最后一段！");
                    } else {
                        indexRow++;
                        initLangdu();
                    }
                }
            }
        });

        tvPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRecording) {
                    CommFunClass.showShortToast("先停止朗读练习，才能继续操作");
                } else {
                    try {
                        // The previous playback is let go before a new one starts.
                        if (music != null) music.release();
                        music = new MediaPlayer();
                        // Plays whatever was last recorded into soundFile; if the file is missing
                        // or unreadable, prepare throws and the click does nothing.
                        music.setDataSource(soundFile);
                        music.prepare();
                        music.start();
                    } catch (Exception e) {
                    }
                }
            }
        });
        ivRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRecording) {
                    // Stopping runs one second later on the main thread, since this Handler is
                    // created there; isRecording stays true until the posted Runnable runs.
                    Handler stopHandler = new Handler();
                    stopHandler.postDelayed(stopAppRecord, 1000);
                } else {
                    Record();
                }
            }
        });
        // Same toggle as ivRecord, since only one of the two views is visible at a time.
        rvRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRecording) {
                    Handler stopHandler = new Handler();
                    stopHandler.postDelayed(stopAppRecord, 1000);
                } else {
                    Record();
                }
            }
        });
    }

    private void Record() {
        // The flag goes up first and is put back to false if prepare fails.
        isRecording = true;
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // MediaRecorder needs the source, then the output format, then the file and encoder, all
        // before prepare; reordering these calls makes the recorder throw.
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setOutputFile(soundFile);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        try {
            recorder.prepare();
        } catch (IOException e) {
            // Nothing can be recorded: the recorder is let go and the page stays idle.
            recorder.release();
            recorder = null;
            isRecording = false;
            return;
        }
        recorder.start();
        ivRecord.setVisibility(View.GONE);
        rvRecord.setVisibility(View.VISIBLE);
        // Both results are cleared so only speech from this recording is compared in stopRecord.
        final_result = "";
        ok_result = "";
        //开启百度音频AI识别
        asr.send("asr.stop", null, null, 0, 0);
        CommFunYuyin.StartASR(getApplicationContext(), 0, false, false, asr);
    }

    Runnable stopAppRecord = new Runnable() {
        @Override
        public void run() {
            isRecording = false;
            stopRecord();
        }
    };

    private void stopRecord() {
        if (recorder != null) {
            // The stop only runs when a recorder exists, so a null recorder still lets the buttons
            // reset and the comparison run.
            recorder.stop();
            recorder.release();
            recorder = null;
        }
        ivRecord.setVisibility(View.VISIBLE);
        rvRecord.setVisibility(View.GONE);
        isRecording = false;

        //停止百度AI识别
        asr.send("asr.stop", null, null, 0, 0);
        //比较语音解析的结果和汉字是否一致
        int hanziIndex = 0;
        // Recognized characters are matched in order only against entries whose IsHanzi is "true";
        // hanziIndex counts those entries, so punctuation neither consumes a recognized character
        // nor changes its own IsEqual. For "你好，世界" with ok_result "你好世", entries 0, 1 and 3 get a
        // character, entry 4 gets "空" and is marked wrong, and the comma keeps its previous value.
        for (int i = 0; i < langDuData.size(); i++) {
            if (langDuData.get(i).IsHanzi.equals("true")) {
                if (ok_result.length() > hanziIndex) {
                    String heardChar = ok_result.charAt(hanziIndex) + "";
                    // TContext keeps the heard character for each Hanzi entry.
                    langDuData.get(i).TContext = heardChar;
                    // Compared by pinyin rather than by character, so a different character whose
                    // toPinYin string equals the expected Pinyin still counts as right.
                    if (CommFunClass.toPinYin(ok_result.charAt(hanziIndex)).equals(langDuData
                                                                                         .get(i).Pinyin)) {
                        langDuData.get(i).IsEqual = "true";
                    } else {
                        langDuData.get(i).IsEqual = "false";
                    }
                } else {
                    langDuData.get(i).TContext = "空";
                    langDuData.get(i).IsEqual = "false";
                }
                hanziIndex++;
            }
        }
        // Passing true turns the marks into a score and stores it on the paragraph; the comparison
        // used ok_result as it stood when this method ran.
        initContext(true);


    }

    private void initData() {
        // Defaults to 0 when the extra is absent.
        indexRow = getIntent().getIntExtra("indexrow", 0);
        // Unchecked cast; the caller must put a List<XmlLangduShow> under this key, as
        // openLangduPop does.
        dataList = (List<XmlLangduShow>) getIntent().getSerializableExtra("datalist");
        isRecording = false;

        soundFile = BitmapUtil.getFilePath(GlobalApp.SDcardCommDir, "Muisc",
                                           "audio_langduplay_" + indexRow + ".mp3");

        ivRecord.setVisibility(View.VISIBLE);
        rvRecord.setVisibility(View.GONE);
        rvRecord.startSearch();

        initLangdu();
        // The recognizer is created after the first initLangdu; Record, stopRecord, onPause and
        // onDestroy all send to asr and rely on it being set.
        asr = EventManagerFactory.create(this, "asr");
        asr.registerListener(this);
    }

    private void initLangdu() {
        // The counter is 1-based: indexRow 0 shows 第1段.
        tvCurrentNum.setText("第" + (indexRow + 1) + "段");
        tvTotalNum.setText(" / " + "共" + dataList.size() + "段");
        XmlLangduShow rowData = dataList.get(indexRow);
        langDuData = new ArrayList<>();
        String langduContext = rowData.pContext;//汉字和拼音的先后一样
        for (int i = 0; i < langduContext.length(); i++) {
            XmlPinyinList pinyinItem = new XmlPinyinList();
            pinyinItem.SysID = i + "";
            pinyinItem.Context = langduContext.charAt(i) + "";
            // An empty pinyin marks the character as not Hanzi; such entries are skipped when
            // matching speech but still count in the score's denominator.
            pinyinItem.Pinyin = CommFunClass.toPinYin(langduContext.charAt(i));
            if (CommFunClass.IsEmpty(pinyinItem.Pinyin)) {
                pinyinItem.IsHanzi = "false";
            } else {
                pinyinItem.IsHanzi = "true";
            }

            //固定测试部分数据为错
            if (i == 2000 || i == 4000 || i == 6000 || i == 8000) {
                pinyinItem.IsEqual = "false";
            } else {
                pinyinItem.IsEqual = "true";
            }
            langDuData.add(pinyinItem);
        }
        // A paragraph already scored shows its stored score (the marks of that reading are not
        // kept); otherwise only the colors are drawn and the score is blank.
        if (rowData.pIsTest.equals("true")) {
            initContext(false);//绘制带颜色到文字
            tvScore.setText(rowData.pTestScore + "分");
        } else {
            initContext(false);//绘制带颜色到文字
        }
    }

    private void initContext(Boolean isTest) {
        XmlLangduShow rowData = dataList.get(indexRow);
        // Spans are set on the raw pContext, using entry index i as the character offset.
        SpannableString spannableString = new SpannableString(rowData.pContext);
        //读错的字显示红色
        int redCount = 0;
        for (int i = 0; i < langDuData.size(); i++) {
            if (langDuData.get(i).IsEqual.equals("false")) {
                spannableString.setSpan(new ForegroundColorSpan(Color.RED), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                redCount++;
            }
        }
        tvContext.setText(spannableString);
        if (isTest) {
            // The score is 100 minus the integer percentage of red entries over all characters,
            // punctuation included; 3 red out of 40 gives 100 - 300/40 = 100 - 7 = 93.
            int score = 100 - redCount * 100 / langDuData.size();
            tvScore.setText(score + "分");
            // Written into the shared list item, so the result survives navigation and reaches the
            // caller on close.
            rowData.pIsTest = "true";
            rowData.pTestScore = score + "";
        } else {
            // Without a test the score text is cleared; initLangdu sets it again right after for
            // paragraphs already scored.
            tvScore.setText("");
        }
    }

    /**
     * Starts this screen for a result. pIndexRow must be a decimal integer or Integer.parseInt
     * throws NumberFormatException, and the caller reads the updated list from the returned
     * datalist extra.
     */
    public static void openLangduPop(Activity pContext, String pIndexRow,
                                     List<XmlLangduShow> pDataList, int pRequestCode) {
        Intent itemIntent = new Intent(pContext, LangduPopActivity.class);
        itemIntent.putExtra("indexrow", Integer.parseInt(pIndexRow));
        itemIntent.putExtra("datalist", (Serializable) pDataList);
        pContext.startActivityForResult(itemIntent, pRequestCode);
    }

    @Override
    public void onEvent(String name, String params, byte[] data, int offset, int length) {
        // Any binary payload is only logged; recognized text is taken from params.
        if (length > 0 && data.length > 0) {
            CommFunClass.ShowErrorInfo(", 语义解析结果：" + new String(data, offset, length));
        }
        if (name.equals("asr.ready")) {
            CommFunClass.ShowErrorInfo("引擎准备就绪，可以开始说话");
        } else if (name.equals("asr.begin")) {
            // 检测到用户的已经开始说话
            CommFunClass.ShowErrorInfo("检测到用户的已经开始说话");
        } else if (name.equals("asr.end")) {
            // 检测到用户的已经停止说话
            CommFunClass.ShowErrorInfo("检测到用户的已经停止说话");
            if (params != null && !params.isEmpty()) {
                CommFunClass.ShowErrorInfo("params :" + params);
            }
        } else if (name.equals("asr.partial")) {
            // 临时识别结果
            CommFunClass.ShowErrorInfo("识别临时识别结果");
            if (params != null && !params.isEmpty()) {
                CommFunClass.ShowErrorInfo("params :" + params);
            }
            // Each partial replaces the previous one, so final_result holds the latest guess for
            // the current utterance.
            final_result = CommFunYuyin.parseAsrPartialJsonData(params);
        } else if (name.equals("asr.finish")) {
            // 识别结束， 最终识别结果或可能的错误
            if (params != null && !params.isEmpty()) {
                CommFunClass.ShowErrorInfo("params :" + params);
            }
            // Only a finish that parses as successful adds the utterance's text; with utterances
            // 你好 then 世界, ok_result becomes 你好世界.
            if (CommFunYuyin.parseAsrFinishJsonData(params)) {
                ok_result += final_result;
                CommFunClass.ShowErrorInfo("最终解析结果:" + ok_result);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Recognition is cancelled when the screen leaves the foreground; the recorder is not
        // touched here.
        asr.send("asr.cancel", "{}", null, 0, 0);
    }

    @Override
    protected void onDestroy() {
        if (music != null) {
            music.release();
        }
        // A recording still running at destroy time is stopped and released so the file is closed
        // and the microphone freed.
        if (recorder != null) {
            recorder.stop();
            recorder.release();
            recorder = null;
        }
        //停止百度AI识别
        asr.send("asr.cancel", "{}", null, 0, 0);
        asr.unregisterListener(this);
        super.onDestroy();
    }

    //动态权限
    String getShowPermission = "";
    /**
     * Receives the permission utility's result: an odd msg.what means granted and an even one
     * means refused. Any refusal shows the panel, but only the record-audio code fills its text.
     */
    Handler setPermissionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Activity activity = (Activity) msg.obj;
            Boolean isOK = false;

            if (msg.what % 2 == 0) {
                isOK = false;
            } else {
                isOK = true;
            }

            if (!isOK) {
                if (msg.what == PermissionNewUtils.code_permission_RECORD_AUDIO) {
                    getShowPermission = "<strong>获取录音权限说明</strong>：朗读内容学习，需要使用麦克风录音权限。";
                }

                LinearLayout layoutPermission = (LinearLayout) findViewById(R.id.layoutPermission);
                TextView tvShowMsg = (TextView) findViewById(R.id.tvShowMsg);

                layoutPermission.setVisibility(View.VISIBLE);
                tvShowMsg.setText(Html.fromHtml(getShowPermission));
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only the first requested permission and its result are inspected.
        // An interrupted request delivers empty arrays; it counts as cancelled.
        if (grantResults.length == 0) return;
        String sPermission = permissions[0];
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {//已授权
            getShowPermission = "";
        } else {
            //用户点击‘拒绝’
            if (sPermission.equals(Manifest.permission.RECORD_AUDIO)) {
                getShowPermission = "<strong>录音权限未授权</strong>:进入【我的】->【系统设置】->【权限设置】进行设置。";
            }
        }

        Handler handler = new Handler();
        // The panel is updated one second later by updatePermissions, which reads
        // getShowPermission at that time.
        handler.postDelayed(updatePermissions, 1000);
    }

    Runnable updatePermissions = new Runnable() {
        @Override
        public void run() {
            LinearLayout layoutPermission = (LinearLayout) findViewById(R.id.layoutPermission);
            TextView tvShowMsg = (TextView) findViewById(R.id.tvShowMsg);

            // An empty message, as set after a grant, hides the panel; otherwise the HTML text is
            // shown.
            if (CommFunClass.IsEmpty(getShowPermission)) {
                layoutPermission.setVisibility(View.GONE);
            } else {
                layoutPermission.setVisibility(View.VISIBLE);
                tvShowMsg.setText(Html.fromHtml(getShowPermission));
            }
        }
    };
}
