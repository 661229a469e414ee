/*
 * Shows one paragraph of a reading text at a time and lets the user record themselves reading it,
 * play the recording back, move between paragraphs and change the font size. The paragraph list
 * comes in serialized in the starting Intent. It goes back in the result when the close button is
 * pressed, carrying the test flag and score written into its entries. Each shown paragraph is
 * split into per-character rows whose match flags drive the red highlighting and the score.
 * isRecording blocks navigation and playback, and the microphone and radar views are swapped to
 * mirror it.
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
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.calverio.GlobalApp;
import app.calverio.PermissionNewUtils;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.commutils.BitmapUtil;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.views.RadarView;
import com.zaldevel.yuwen.R;

import data.entity.XmlLangduShow;
import data.entity.XmlPinyinList;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LangduPopNewActivity extends BaseActivity
{
    Button btnClose;
    TextView tvCurrentNum;
    TextView tvTotalNum;
    TextView tvContext;
    TextView tvScore;
    ImageView ivRecord;
    RadarView rvRecord;
    TextView tvPrev;
    TextView tvSetting;
    TextView tvPlay;
    TextView tvNext;

    /**
     * Zero-based position of the shown paragraph in dataList; the prev and next handlers keep it
     * within 0..size-1.
     */
    private int indexRow;
    private List<XmlLangduShow> dataList;
    /**
     * Boxed flag that is null until initData sets it to false; the click handlers that unbox it
     * rely on initData having run first.
     */
    private Boolean isRecording;
    private String soundFile;
    private MediaPlayer music = null;   //播放
    private MediaRecorder recorder = null;   //录音
    /**
     * One row per char of the current paragraph, rebuilt by initLangdu; initContext indexes spans
     * by row position, so it must stay aligned with showData.pContext.
     */
    private List<XmlPinyinList> langDuData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //动态获取权限
        PermissionNewUtils.settingPermissionNew(this,PermissionNewUtils.code_permission_RECORD_AUDIO,setPermissionHandler);
        // initView must run before initClick and initData, because both use the view fields it
        // fills; initData ends by filling the text views through initLangdu.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.langdu_langdupop);
        initView();
        initClick();
        initData();
    }

    @Override
    protected void onDestroy() {
        // music is only created by the play button, so it stays null when nothing was played;
        // recorder is only set while a recording runs.
        if(music != null){
            music.release();   //关闭播放器
        }
        if (recorder != null) {
            // Stopping before release ends an unfinished recording before the activity goes away.
            recorder.stop();
            recorder.release();
            recorder = null;
        }
        super.onDestroy();
    }

    private void initView()
    {
        btnClose = findViewById(R.id.btnClose);
        tvCurrentNum = findViewById(R.id.tvCurrentNum);
        tvTotalNum = findViewById(R.id.tvTotalNum);
        tvContext = findViewById(R.id.tvContext);
        tvScore = findViewById(R.id.tvScore);
        ivRecord = findViewById(R.id.ivRecord);
        rvRecord = findViewById(R.id.rvRecord);
        tvPrev = findViewById(R.id.tvPrev);
        tvSetting = findViewById(R.id.tvSetting);
        tvPlay = findViewById(R.id.tvPlay);
        tvNext = findViewById(R.id.tvNext);
    }

    private void initClick()
    {
        //关闭事件
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list goes back with the result so the caller sees the pIsTest and pTestScore
                // values initContext wrote into its entries.
                Intent intent = new Intent();
                intent.putExtra("datalist",(Serializable) dataList);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        //字体设置
        tvSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String[] fontArray = { "正常", "中号", "大号" };// 选项内容
                new AlertDialog.Builder(LangduPopNewActivity.this)
                        .setTitle("选择字体大小")
                        .setIcon(R.mipmap.ic_logo)
                        .setItems(fontArray, new DialogInterface.OnClickListener() {
                            // position indexes fontArray, so the string tests map it back to a
                            // size; setTextSize(float) takes sp, giving 18, 20 or 22 sp.
                            public void onClick(DialogInterface dialog,int position) {// 点击选项后的结果
                                String pResult = fontArray[position];
                                if(pResult.equals("正常")){
                                    tvContext.setTextSize(18);
                                }else if(pResult.equals("中号")){
                                    tvContext.setTextSize(20);
                                }else if(pResult.equals("大号")){
                                    tvContext.setTextSize(22);
                                }
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();

            }
        });
        //上一段
        tvPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Paragraph changes are refused while recording, so the recording in progress
                // stays tied to the text on screen.
                if(isRecording){
                    CommFunClass.showShortToast("先停止朗读练习，才能继续操作");
                    return;
                }
                if(indexRow == 0){
                    CommFunClass.showShortToast("已经是第一段！");
                    return;
                }
                indexRow = indexRow - 1;
                initLangdu();
            }
        });
        //下一段
        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isRecording){
                    CommFunClass.showShortToast("先停止朗读练习，才能继续操作");
                    return;
                }
                // The last valid index is size - 1; with 5 paragraphs, indexRow 4 is the limit.
                if(indexRow >= dataList.size()-1){
                    CommFunClass.showShortToast("已经是最后一段！");
                    return;
                }
                indexRow = indexRow + 1;
                initLangdu();
            }
        });
        //播放
        tvPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isRecording){
                    CommFunClass.showShortToast("先停止朗读练习，才能继续操作");
                    return;
                }
                // A new player is built on every click, after the previous one is let go. Any
                // failure, such as no recording existing yet, is swallowed and nothing plays.
                try{
                    if (music != null) music.release();
                    music = new MediaPlayer();     //实例化一个MediaPlayer
                    music.setDataSource(soundFile); //设置路径
                    music.prepare();                //进入准备状态
                    music.start();                  //开始播放
                }catch(Exception e){
                }
            }
        });

        //录音
        ivRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both views toggle the same way; ivRecord is visible when idle and rvRecord while
                // recording, so whichever one is showing handles the click.
                if(isRecording){
                    isRecording = false;
                    stopRecord();
                }else{
                    Record();
                }
            }
        });
        rvRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isRecording){
                    isRecording = false;
                    stopRecord();
                }else{
                    Record();
                }
            }
        });
    }

    //录音
    private void Record() {
        // The flag is set before prepare; a failed prepare clears it again.
        isRecording=true;
        // A fresh recorder is made per recording; the setters follow the order MediaRecorder
        // requires: source, then output format, then file and encoder, then prepare and start.
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);             //就是为记录到数据源
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);     //  表示输出格式
        recorder.setOutputFile(soundFile);                        //指定音频文件存放路径
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);        //设置编码格式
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

        // Views are swapped only after start, so a failed prepare leaves the idle icon showing.
        ivRecord.setVisibility(View.GONE);
        rvRecord.setVisibility(View.VISIBLE);
    }

    //结束录音
    private void stopRecord() {

        if (recorder != null) {
            recorder.stop();

            recorder.release();
            recorder = null;
        }

        ivRecord.setVisibility(View.VISIBLE);
        rvRecord.setVisibility(View.GONE);
        isRecording = false;
        // Once a recording ends, the paragraph is redrawn and scored from langDuData's match
        // flags, which also marks the entry as tested.
        initContext(true);
    }

    private void initData()
    {
        // Defaults to the first paragraph when no index was passed.
        indexRow = getIntent().getIntExtra("indexrow",0);
        dataList = (List<XmlLangduShow>)getIntent().getSerializableExtra("datalist");
        isRecording = false;
        // The name comes from the starting index only, so every paragraph visited in this session
        // records to and plays from the same file. For example, it is audio_langduplay_3.mp3 when
        // opened at index 3. The recorder writes 3GPP/AMR-NB data into it whatever the extension.
        soundFile = BitmapUtil.getFilePath(GlobalApp.SDcardCommDir, "Muisc","audio_langduplay_"+indexRow+ ".mp3");
        ivRecord.setVisibility(View.VISIBLE);
        rvRecord.setVisibility(View.GONE);
        // The radar animation starts once here, while the view is still hidden until a recording
        // begins.
        rvRecord.startSearch();

        initLangdu();
    }

    //根据位置获取上下文语句
    private void initLangdu(){
        tvCurrentNum.setText("第"+(indexRow+1)+"段");
        tvTotalNum.setText(" / 共"+dataList.size()+"段");
        XmlLangduShow showData = dataList.get(indexRow);

        langDuData = new ArrayList<>();
        String pContext = showData.pContext;
        // charAt walks UTF-16 units, so a character outside the Basic Multilingual Plane becomes
        // two rows. IsHanzi is "false" for any char for which toPinYin returns an empty value.
        for(int k=0; k<pContext.length(); k++) {
            XmlPinyinList rowItem = new XmlPinyinList();
            rowItem.SysID = k + "";
            rowItem.Context = pContext.charAt(k) + "";
            rowItem.Pinyin = CommFunClass.toPinYin(pContext.charAt(k));

            if (CommFunClass.IsEmpty(rowItem.Pinyin)) {
                rowItem.IsHanzi = "false";
            } else {
                rowItem.IsHanzi = "true";
            }
            // Only positions 2000, 4000, 6000 and 8000 get IsEqual "false"; a paragraph of 2000
            // chars or fewer has no red characters.
            if(k==2000 || k == 4000 || k == 6000 || k == 8000){
                rowItem.IsEqual = "false";
            }else{
                rowItem.IsEqual = "true";
            }
            langDuData.add(rowItem);
        }

        // An entry already tested is redrawn with its score recomputed; an untested one is shown
        // with an empty score.
        if(showData.pIsTest.equals("true")){
            initContext(true);
        }else{
            initContext(false);
        }
    }

    //赋值内容，可能含有错误字句，标示颜色
    private void initContext(Boolean isTest){
        XmlLangduShow showData = dataList.get(indexRow);
        SpannableString spannableString = new SpannableString(showData.pContext);
        int redCount = 0;
        for(int k=0;k<langDuData.size();k++) {
            if(langDuData.get(k).IsEqual.equals("false")){
                spannableString.setSpan(new ForegroundColorSpan(Color.RED), k, k + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                redCount += 1;
            }
        }
        tvContext.setText(spannableString);   //显示

        if(isTest){
            // Integer division: with 4500 chars, positions 2000 and 4000 are red, and 2 * 100 /
            // 4500 = 0, so the score is 100.
            int pScore = 100 - (redCount * 100 / langDuData.size());
            tvScore.setText(pScore+"分");
            // Writing into the list entry is what carries the score back to the caller through the
            // close button's result.
            showData.pIsTest = "true";
            showData.pTestScore = pScore+"";
        }else{
            tvScore.setText("");
        }
        // The score text is set but its view is hidden; the value still reaches the caller through
        // pTestScore.
        tvScore.setVisibility(View.GONE);
    }

    //打开弹窗
    public static void openLangduPop(Activity pContext, String pRow, List<XmlLangduShow> pDataList, int ActivityResult){
        Intent intent=new Intent(pContext, LangduPopNewActivity.class);
        // pRow must be a decimal integer string, or Integer.parseInt throws NumberFormatException
        // before the activity starts.
        intent.putExtra("indexrow",Integer.parseInt(pRow));
        intent.putExtra("datalist",(Serializable)pDataList);
        pContext.startActivityForResult(intent, ActivityResult);
    }

    Handler setPermissionHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Activity pContext = (Activity)msg.obj;
            Boolean isSet = false;
            int permissionCode = 0;

            // The parity of what carries the state: an even value is the permission code itself
            // and shows the explanation, while an odd value is the code plus one and is treated as
            // already set.
            if (msg.what%2 == 0) {
                isSet = false;
                permissionCode = msg.what;
            } else {
                isSet = true;
                permissionCode = msg.what - 1;
            }

            if (!isSet) { //允许运行，只是提示
                if (permissionCode == PermissionNewUtils.code_permission_RECORD_AUDIO) {
                    getShowPermission = "<strong>获取录音权限说明</strong>：朗读内容学习，需要使用麦克风录音权限。";
                }
                // These lookups need the layout from setContentView to be in place when the
                // message is handled.
                LinearLayout layoutPermission = (LinearLayout) findViewById(R.id.layoutPermission);
                TextView tvShowMsg = (TextView) findViewById(R.id.tvShowMsg);
                layoutPermission.setVisibility(View.VISIBLE);
                tvShowMsg.setText(Html.fromHtml(getShowPermission));
            }
        }
    };

    String getShowPermission = "";
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,int[] grantResults) {
        // Only the first requested permission is checked.
        // An interrupted request delivers empty arrays; it counts as cancelled.
        if (grantResults.length == 0) return;
        String permission = permissions[0];
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getShowPermission = "";
        } else if(permission.equals(Manifest.permission.RECORD_AUDIO)){
            getShowPermission = "<strong>录音权限未授权</strong>:进入【我的】->【系统设置】->【权限设置】进行设置。";
        }

        (new Handler()).postDelayed(updatePermissions, 1000);
    }

    Runnable updatePermissions = new Runnable() {
        @Override
        public void run() {
            LinearLayout layoutPermission = (LinearLayout) findViewById(R.id.layoutPermission);
            TextView tvShowMsg = (TextView) findViewById(R.id.tvShowMsg);
            // An empty message, as left after a grant, hides the banner.
            if (CommFunClass.IsEmpty(getShowPermission)) {
                layoutPermission.setVisibility(View.GONE);
            } else {
                layoutPermission.setVisibility(View.VISIBLE);
                tvShowMsg.setText(Html.fromHtml(getShowPermission));
            }
        }
    };
}
