/*
 * Shows one chapter of a study text as highlighted rows of text and pinyin, plays the chapter's
 * audio, and shows a web page for the chapter. getGuoxueDetail fetches the chapter as XML on a
 * background thread, and its callback builds the rows in initDetail. The play button downloads the
 * mp3 into a local cache file if needed, then playMp3 starts a MediaPlayer. A Timer ticks every
 * 100 ms, and the updateStudyShow handler moves the row highlight forward by comparing the
 * position with each row's ShowTime. The string isPlaying, ChooseRow, datalist and mediaPlayer are
 * shared by the click handlers, the download thread, the timer and the completion listener.
 * Storage permission is requested for read first and then for write, and an explanation panel is
 * shown while they are pending or denied.
 */
package ui.guoxue;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.calverio.AppConstants;
import app.calverio.GlobalApp;
import app.calverio.PermissionNewUtils;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.views.MyListView;
import com.zaldevel.xmlparser.XmlGetReturn;
import com.zaldevel.xmlparser.XmlUtils;
import com.zaldevel.yuwen.BuyMemberActivity;
import com.zaldevel.yuwen.LoginActivity;
import com.zaldevel.yuwen.R;

import data.adapter.GuoxueShowAdapter;
import data.entity.XmlLangduDetail;
import data.entity.XmlLangduList;
import data.entity.XmlLangduPinyin;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class StudyShowActivity extends BaseActivity {
    TextView tvBack;
    TextView tvTitle;

    TextView tvLangdu;
    TextView tvBeisong;

    TextView tvStudyType;
    Button btnStudyCollect;
    Button btnStudyPrev;
    Button btnStudyPlay;
    Button btnStudyNext;
    Button btnStudyMenu;

    TextView tvLangduTitle;

    MyListView lvDatalist;

    WebView wvContext;

    SeekBar sbShowTime;
    TextView tvLeftTime;
    TextView tvRightTime;

    /**
     * Null until the first playMp3 start, and set back to null on completion, in initPlayMp3, and
     * when prepare fails.
     */
    MediaPlayer mediaPlayer;
    /**
     * Created anew in updateSeekBar for each fresh start, and cancelled on completion, in
     * initPlayMp3 and in onDestroy.
     */
    Timer timer;
    TimerTask task;

    //other -----------------------------------------
    String pGuoxueId;
    String pGuoxueTitle;
    /**
     * Anchor id sent with every detail request, so the server can return this chapter or the one
     * before or after it; it is overwritten by initDetail and by the StudyPopActivity result.
     */
    String pLangduId;

    /**
     * Replaced by every parsed server reply, including the "NoData" and "NoCharge" answers, while
     * the rows and pAudioPath keep the last chapter that initDetail built.
     */
    XmlLangduDetail guoxueData;

    GuoxueShowAdapter studyShowAdapter;
    /**
     * One entry per sentence row, rebuilt for each chapter; an IsCheck of "true" marks the
     * highlighted row.
     */
    List<XmlLangduPinyin> datalist;

    /**
     * "连续" lets playback run on; "跟读" pauses the player each time the highlight moves on from a
     * row, until play is tapped again.
     */
    String studyType;
    /**
     * Local cache path of the chapter's mp3; null until initDetail runs, which the play button
     * checks for.
     */
    String pAudioPath;
    /**
     * Playback state string: "noPlay", "Playing", "Pause" or "Download"; playMp3 branches on it.
     */
    String isPlaying;

    /**
     * Chapter list received from the caller and handed unchanged to StudyPopActivity for the menu.
     */
    List<XmlLangduList> popDataList;

    /**
     * Index of the highlighted row, or -1 before the first row's time is reached.
     */
    int ChooseRow;

    /**
     * Request code for StudyPopActivity; onActivityResult matches on it to load the chosen
     * chapter.
     */
    public static final int Private_Activity_Result_guoxue = 10009;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Starts the storage permission chain; replies arrive through setPermissionHandler and
        // onRequestPermissionsResult, which go on to request write permission.
        PermissionNewUtils.settingPermissionNew(StudyShowActivity.this, PermissionNewUtils.code_permission_READ_EXTERNAL_STORAGE, setPermissionHandler);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.guoxue_studyshow);

        // Views are bound first, then the intent extras are read, because getGuoxueDetail sends
        // pGuoxueId and pLangduId; the click handlers read the fields only when tapped.
        initView();
        initData();
        getGuoxueDetail("current");
        initClick();

        // Runs on the main thread for each timer tick, with msg.what holding the playback position
        // in milliseconds. Example: what=3250 gives 3.25 s; with ChooseRow=1 and row 2's ShowTime
        // "3.0", row 2 is marked, row 1 unmarked, and ChooseRow becomes 2. Only the next row is
        // tested, so the highlight moves at most one row per tick.
        updateStudyShow = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                float currentTime=msg.what/(float)1000;
                int nextRow=ChooseRow+1;

                if(nextRow<datalist.size()) {
                    XmlLangduPinyin langduPinyin = datalist.get(nextRow);
                    // ShowTime must parse as seconds in decimal; otherwise a NumberFormatException
                    // reaches the handler.
                    if (Float.parseFloat(langduPinyin.ShowTime) <= currentTime) {
                        langduPinyin.IsCheck = "true";
                        studyShowAdapter.notifyDataSetChanged();
                        // The first row has no earlier row to unmark, so in "跟读" mode the pause
                        // happens only when moving to the second row or later.
                        if (ChooseRow > -1) {
                            datalist.get(ChooseRow).IsCheck = "false";

                            if (studyType.equals("跟读")) {
                                if (isPlaying.equals("Playing")) {
                                    isPlaying = "Pause";
                                    mediaPlayer.pause();
                                    btnStudyPlay.setBackgroundResource(R.mipmap.play);
                                }
                            }
                        }

                        ChooseRow = nextRow;
                    }
                }
            }
        };
    }

    /**
     * 页面终止
     * **/
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // timer and mediaPlayer may be null or already released here, so any exception is ignored.
        try {
            timer.cancel();
            mediaPlayer.release();
        } catch (Exception es) {}
    }

    /**
     * Activity回调函数,获取返回的结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Cancelled results are ignored, and exceptions from a missing extra are swallowed.
        if (resultCode == RESULT_OK) {
            try {
                switch (requestCode) {
                    case Private_Activity_Result_guoxue:
                        // The chosen id becomes the anchor and is loaded as the current chapter.
                        pLangduId=intent.getStringExtra("getLangduId");
                        getGuoxueDetail("current");
                        break;
                    default:
                        super.onActivityResult(requestCode, resultCode, intent);
                        break;
                }
            } catch (Exception ex) {}
        }
    }

    /**
     * 控件初始化
     * */
    private void initView() {
        // Must run before initData and initClick, which write to and bind these views.
        tvBack = (TextView)this.findViewById(R.id.tvBack);
        tvTitle = (TextView)this.findViewById(R.id.tvTitle);

        tvLangdu = (TextView)this.findViewById(R.id.tvLangdu);
        tvBeisong = (TextView)this.findViewById(R.id.tvBeisong);

        tvStudyType = (TextView)this.findViewById(R.id.tvStudyType);
        btnStudyCollect = (Button)this.findViewById(R.id.btnStudyCollect);
        btnStudyPrev = (Button)this.findViewById(R.id.btnStudyPrev);
        btnStudyPlay = (Button)this.findViewById(R.id.btnStudyPlay);
        btnStudyNext = (Button)this.findViewById(R.id.btnStudyNext);
        btnStudyMenu = (Button)this.findViewById(R.id.btnStudyMenu);

        tvLangduTitle = (TextView)this.findViewById(R.id.tvLangduTitle);

        lvDatalist = (MyListView)this.findViewById(R.id.lvDatalist);

        wvContext = (WebView)this.findViewById(R.id.wvContext);

        sbShowTime = (SeekBar)this.findViewById(R.id.sbShowTime);
        tvLeftTime = (TextView)this.findViewById(R.id.tvLeftTime);
        tvRightTime = (TextView)this.findViewById(R.id.tvRightTime);
    }

    /**
     * 控件数据初始化
     * */
    private void initData() {
        //载入参数 -------------------------------------
        studyType="连续";

        // The keys match the ones openStudyShow puts into the intent.
        pGuoxueId = getIntent().getStringExtra("pGuoxueId");
        pGuoxueTitle = getIntent().getStringExtra("pGuoxueTitle");
        pLangduId = getIntent().getStringExtra("pLangduId");

        // Unchecked cast of the serialized list; it is only passed on to the menu activity.
        popDataList=(List<XmlLangduList>) getIntent().getSerializableExtra("datalist");

        //页面显示 -------------------------------------
        tvTitle.setText(pGuoxueTitle);
    }

    /**
     * 响应事件绑定
     * */
    private void initClick() {
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        //诵读、背诵 -------------------------------
        tvLangdu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the recite screen for the current chapter in "langdu" mode; the tvBeisong
                // handler below uses "recite".
                StudyReciteActivity.openStudyRecite(StudyShowActivity.this,pGuoxueId,pLangduId,"langdu");
            }
        });
        tvBeisong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StudyReciteActivity.openStudyRecite(StudyShowActivity.this,pGuoxueId,pLangduId,"recite");
            }
        });

        //功能事件 -------------------------------
        tvStudyType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any value other than "连续" switches back to "连续", so the label only shows these
                // two values.
                if (studyType.equals("连续"))
                    studyType = "跟读";
                else
                    studyType = "连续";
                tvStudyType.setText(studyType);
            }
        });
        btnStudyCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // guoxueData stays null until the first server reply, so taps before then do
                // nothing.
                if (guoxueData != null)
                    collectCick();
            }
        });
        btnStudyPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops playback and resets the highlight before the next chapter's rows replace
                // datalist, so no timer tick runs against the new list.
                initPlayMp3();
                getGuoxueDetail("prev");
            }
        });
        btnStudyNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initPlayMp3();
                getGuoxueDetail("next");
            }
        });
        btnStudyMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initPlayMp3();
                // The chosen chapter comes back through onActivityResult under
                // Private_Activity_Result_guoxue.
                StudyPopActivity.openStudyPop(StudyShowActivity.this, popDataList, Private_Activity_Result_guoxue);
            }
        });
        btnStudyPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No chapter has loaded yet (none, or only a "NoCharge" answer): nothing to play.
                if (pAudioPath == null)
                    return;
                //判断音频文件是否存在
                File audioFile = new File(pAudioPath);
                // The file's existence is the cache test; downloadMp3 deletes broken files so that
                // this check stays meaningful.
                if (!audioFile.exists()) {
                    CommFunClass.showLongToast("音频下载中,可能需要几分钟");
                    downloadMp3();
                } else {
                    playMp3();
                }
            }
        });
    }

    /**
     * 初始化音频
     * **/
    private void initPlayMp3() {
        // All steps share one try: when nothing has played yet, timer is null and the exception
        // skips the whole block, which leaves the state initDetail already set; after completion,
        // mediaPlayer is null, but completion has already done the same resets.
        try {
            timer.cancel();
            task.cancel();
            mediaPlayer.release();
            mediaPlayer = null;

            isPlaying="noPlay";
            ChooseRow=-1;

            sbShowTime.setProgress(0);
            tvLeftTime.setText("0:0");
            btnStudyPlay.setBackgroundResource(R.mipmap.play);
        } catch (Exception ee) {}
    }

    /**
     * 下载MP3
     * **/
    private void downloadMp3() {
        // Runs off the main thread; the "Download" state makes playMp3 show a wait message instead
        // of opening a second player.
        new Thread() {
            @Override
            public void run() {
                try {
                    isPlaying="Download";

                    URL myURL = new URL(guoxueData.MP3);
                    URLConnection conn = myURL.openConnection();
                    conn.connect();
                    InputStream is = conn.getInputStream();

                    // The length must be known, because the byte count is checked against it after
                    // the copy; an unknown length fails into the catch, which deletes the file.
                    int fileSize = conn.getContentLength();// 根据响应获取文件大小
                    if (fileSize <= 0)
                        throw new RuntimeException("无法获知音频文件大小 ");

                    if (is == null)
                        throw new RuntimeException("音频流获取为空");

                    FileOutputStream fos = new FileOutputStream(pAudioPath);

                    // Copies in 1 KB chunks and totals the bytes; for a 500000 byte file that
                    // stops at 499000 bytes, the check below throws.
                    byte[] buf = new byte[1024];
                    int ch = -1;
                    int count = 0;
                    while ((ch = is.read(buf)) != -1) {
                        fos.write(buf, 0, ch);
                        count = count + ch;
                    }
                    is.close();
                    fos.close();
                    // A connection that ends early leaves a short file, which counts as broken.
                    if (count < fileSize)
                        throw new RuntimeException("音频文件没有下载完整");

                    isPlaying="noPlay";
                    // When the download finishes, playback starts without another tap, on the
                    // main thread, as it changes views.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            playMp3();
                        }
                    });

                    Log.e("DOWNLOAD", "size:" + count);
                } catch (Exception ex) {
                    Log.e("DOWNLOAD", "error:" + ex.getMessage(), ex);
                    // A broken download leaves no partial file, and the next tap downloads again.
                    new File(pAudioPath).delete();
                    isPlaying="noPlay";
                }
            }
        }.start();
    }

    /**
     * 播放音频
     * **/
    private void playMp3() {
        // Toggles Playing and Pause on the existing player; only the final branch builds a new
        // player.
        if (isPlaying.equals("Playing")) {
            isPlaying="Pause";
            mediaPlayer.pause();
            btnStudyPlay.setBackgroundResource(R.mipmap.play);
        } else if (isPlaying.equals("Pause")) {
            isPlaying="Playing";
            mediaPlayer.start();
            btnStudyPlay.setBackgroundResource(R.mipmap.pause);
        } else if(isPlaying.equals("Download")){
            CommFunClass.showLongToast("音频下载中,请等待下载完，在播放");
        } else{
            // A fresh start resets ChooseRow, so the highlight starts again at row 0.
            isPlaying="Playing";
            ChooseRow=-1;

            //初始化播放器
            AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            audioManager.setSpeakerphoneOn(false);
            audioManager.setMode(AudioManager.MODE_NORMAL);
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(pAudioPath);
                // prepare() runs synchronously on the main thread and decodes the local cache
                // file.
                mediaPlayer.prepare();
                mediaPlayer.start();

                // Duration is shown as minutes and seconds without zero padding; 125000 ms gives
                // 125 s, shown as "2:5".
                int durationS = mediaPlayer.getDuration()/1000;
                String durationStr = (durationS / 60) + ":" + (durationS % 60);
                tvRightTime.setText(durationStr);

                // The timer and seek listener are attached only after start succeeds, so they
                // always have a live player.
                updateSeekBar();
                setSeekBarChange();
            } catch (IOException e) {
                e.printStackTrace();
                // A file that does not play is dropped, so the next tap downloads it again.
                mediaPlayer.release();
                mediaPlayer = null;
                isPlaying="noPlay";
                new File(pAudioPath).delete();
            }
        }
    }

    /**
     * 时间拖动处理
     * **/
    private void setSeekBarChange() {
        // Only the end of a drag seeks; the bar's max is the duration, so progress is already in
        // milliseconds.
        sbShowTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A backward seek does not move the highlight back, because the handler only tests
                // the row after ChooseRow.
                seekTo(seekBar.getProgress());
            }
        });
    }

    /**
     * 拖动操作
     * **/
    public void seekTo(int msec) {
        // Completion releases the player and sets it to null; a seek after that has nothing to move.
        if (mediaPlayer != null) mediaPlayer.seekTo(msec);
    }

    /**
     * 更新进度条状态
     * **/
    private void updateSeekBar() {
        // Shows the pause icon, since this runs right after start().
        btnStudyPlay.setBackgroundResource(R.mipmap.pause);

        // Captured once, so every tick sets the same max on the bar.
        final int duration = mediaPlayer.getDuration();
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread, so only the player is read here and all view
                // changes are posted.
                final int playTime = mediaPlayer.getCurrentPosition();

                // The views are changed on the main thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        sbShowTime.setMax(duration);
                        sbShowTime.setProgress(playTime);

                        int offsetS = playTime/1000;
                        String offsetStr = (offsetS / 60) + ":" + (offsetS % 60);
                        tvLeftTime.setText(offsetStr);
                    }
                });

                // The position in milliseconds travels as msg.what to updateStudyShow, which moves
                // the row highlight.
                updateStudyShow.sendEmptyMessage(playTime);
            }
        };
        // First tick after 10 ms, then every 100 ms, so a row lights up at most about 100 ms after
        // its ShowTime.
        timer.schedule(task, 10, 100);
        // At the end of the track the ticks are stopped, the player is freed, and state returns to
        // "noPlay" with no row highlighted, so the next tap starts from the beginning.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                timer.cancel();
                task.cancel();
                mediaPlayer.release();
                mediaPlayer = null;

                isPlaying="noPlay";
                ChooseRow=-1;

                // Only the last row is unmarked, as the highlight is on that row when the track
                // ends.
                datalist.get(datalist.size()-1).IsCheck="false";
                studyShowAdapter.notifyDataSetInvalidated();

                sbShowTime.setProgress(0);
                tvLeftTime.setText("0:0");
                btnStudyPlay.setBackgroundResource(R.mipmap.play);
            }
        });
    }

    /**
     * 初始化详情
     * **/
    private void initDetail() {
        // The anchor takes the loaded chapter's id, so a later prev or next request counts from
        // this chapter.
        pLangduId=guoxueData.SysID;

        // "0" means not collected; any other value (collectCick stores SysID) means collected.
        if (guoxueData.IsCollect.equals("0"))
            btnStudyCollect.setBackgroundResource(R.mipmap.collect_default);
        else
            btnStudyCollect.setBackgroundResource(R.mipmap.collect_focused);
        tvLangduTitle.setText(guoxueData.Title);

        //初始化-----------------
        datalist = new ArrayList<>();
        // Rows may be split by "$" or "&", so "$" is turned into "&" before splitting. Each
        // PContext row is "time#pinyin": "1.5#ni hao" gives ShowTime "1.5" and Pinyin "ni hao". A
        // missing row or "#" throws, and the catch in the caller drops the rest of this setup.
        String[] tContext=guoxueData.TContext.replace("$","&").split("&");
        String[] pContext=guoxueData.PContext.replace("$","&").split("&");
        for(int i=0;i<tContext.length;i++){
            XmlLangduPinyin langduDetail=new XmlLangduPinyin();
            // Row numbers shown start at 1, not at the array index.
            langduDetail.SysID=""+(i+1);
            langduDetail.Text=tContext[i];

            String[] pinyinRow=pContext[i].split("#");
            langduDetail.Pinyin=pinyinRow[1];
            langduDetail.ShowTime=pinyinRow[0];

            langduDetail.IsCheck="false";
            datalist.add(langduDetail);
        }

        // A new adapter is made for each chapter because datalist is a new list.
        studyShowAdapter = new GuoxueShowAdapter(this, datalist);
        lvDatalist.setAdapter(studyShowAdapter);

        //初始化内容
        initWebContext();

        //初始化语音播放
        isPlaying="noPlay";
        ChooseRow=-1;
        GlobalApp.getGlobalApp();
        // One cache file per chapter id, so each chapter is downloaded once; SysID 42 gives
        // "<SDcardCommDir>/Muisc/audio_guoxue_42.mp3".
        String musicDirPath = GlobalApp.SDcardCommDir + "/Muisc";
        File musicDir = new File(musicDirPath);
        if (!musicDir.exists()) {
            musicDir.mkdirs();
        }
        String audioName = "audio_guoxue_" + guoxueData.SysID + ".mp3";
        pAudioPath = musicDirPath + "/" + audioName;
    }

    /**
     * 初始化WEB显示
     * **/
    private void initWebContext() {
        // "&pid=" is appended, so guoxueData.URL is expected to carry a query string already; URL
        // "…?a=1" with SysID "42" gives "…?a=1&pid=42".
        String viewUrl = guoxueData.URL + "&pid=" + guoxueData.SysID;

        wvContext.getSettings().setJavaScriptEnabled(true);
        wvContext.getSettings().setSupportZoom(true);
        wvContext.getSettings().setSavePassword(false);
        wvContext.getSettings().setBuiltInZoomControls(true);

        // The WebView keeps only the last client set, so urlClient below replaces this one.
        wvContext.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        wvContext.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype, long contentLength) {
                // Only https download links are passed to an external app; other schemes are
                // ignored.
                if ((url != null) && url.startsWith("https://")) {
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                    startActivity(viewIntent);
                }
            }
        });

        WebViewClient urlClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                if (url == null)
                    return false;

                try {
                    // App and mail/phone schemes are handed to other apps; if none can open one,
                    // startActivity throws, and the catch returns false so the WebView handles the
                    // URL itself.
                    if ((url.startsWith("weixin://"))
                            || (url.startsWith("aliplays://"))
                            || (url.startsWith("tmast://"))
                            || (url.startsWith("mailto:"))
                            || (url.startsWith("tel:"))
                            || (url.startsWith("tbopen://"))
                            || (url.startsWith("taobao://"))) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                        startActivity(intent);
                        return true;
                    } else if (url.startsWith("zhappurl://")) {
                        // For this host, the pid parameter is shown as a toast and not opened.
                        if(url.indexOf("showBjxDetail.com")>-1)
                            CommFunClass.showLongToast(CommFunClass.readValueFromUrlStrByParamName(url,"pid"));
                        else {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                            startActivity(intent);
                        }

                        return true;
                    }
                } catch (Exception e) {
                    return false;
                }

                //手工跳转并附带Referer信息
                Map<String, String> extraHeaders = new HashMap();
                extraHeaders.put("Referer", AppConstants.App_HomePage);
                webView.loadUrl(url, extraHeaders);
                return true;
            }
        };
        wvContext.setWebViewClient(urlClient);

        // The first page load carries the same Referer as the links the user follows.
        Map<String, String> extraHeaders = new HashMap();
        extraHeaders.put("Referer", AppConstants.App_HomePage);
        wvContext.loadUrl(viewUrl, extraHeaders);
    }

    /**
     * 收藏或取消收藏
     * **/
    @SuppressLint("ShowToast")
    private void collectCick() {
        // Collecting needs a logged-in user; otherwise the login screen opens and nothing is sent.
        if (BaseApplication.getInstance().ifLogin()) {
            HttpHandler getCollectInfo = new HttpHandler(new HandlerCallback() {
                @SuppressLint("ShowToast")
                @Override
                public void mHandlerSuccess(Object obj, int resultType) {
                    try {
                        XmlGetReturn xmlGetReturn = new XmlGetReturn();
                        XmlUtils.streamText2Model(new ByteArrayInputStream(obj.toString().getBytes()), xmlGetReturn);

                        // Only a "true" reply flips the local flag and icon, so the screen changes
                        // only after the server agrees.
                        if(xmlGetReturn.Return.equals("true")) {
                            if(guoxueData.IsCollect.equals("0")) {
                                guoxueData.IsCollect=guoxueData.SysID;

                                btnStudyCollect.setBackgroundResource(R.mipmap.collect_focused);
                            }
                            else {
                                guoxueData.IsCollect="0";

                                btnStudyCollect.setBackgroundResource(R.mipmap.collect_default);
                            }
                        }
                        else {
                            CommFunClass.showLongToast("收藏操作失败！");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void mHandlerFail(boolean ifHideProgress) {
                }
            });

            // The add or delete action is chosen from IsCollect at send time; msg.what carries 1
            // for HTTP 200, -4 for another status, -1 when offline and -3 on an exception, and
            // HttpHandler receives it.
            new Thread() {
                @Override
                public void run() {
                    int returnCode;
                    String returnVal = null;
                    try {
                        if (NetworkUtils.getCacheNetState()) {
                            String activityOpr;
                            if(guoxueData.IsCollect.equals("0")){
                                activityOpr="addGuoxueDetailCollect";
                            }else{
                                activityOpr="delGuoxueDetailCollect";
                            }

                            BaseAppConfig appConfig = BaseApplication.getInstance().GetBaseAppConfig();
                            Map<String, String> paraMap = new HashMap<>();
                            paraMap.put("UserID", appConfig.getSysID());
                            paraMap.put("RelateID", guoxueData.SysID);
                            paraMap.put("Title", guoxueData.Title);

                            // Parameters are serialized by getHttpRequestXML into the URL path;
                            // the POST sends no body and has a 5 s read timeout.
                            String sendURLStr = AppConstants.App_AppOprUrl + "SGuoxue/" + activityOpr + "/" + CommFunClass.getHttpRequestXML(paraMap);
                            URL sendURL = new URL(sendURLStr);
                            HttpURLConnection httpConnection = (HttpURLConnection) sendURL.openConnection();
                            httpConnection.setRequestMethod("POST");
                            httpConnection.setReadTimeout(5000);

                            if (httpConnection.getResponseCode() == 200) {
                                returnCode = 1;
                                returnVal = CommFunClass.getUTF8String(httpConnection.getInputStream());
                            } else {
                                returnCode = -4;
                            }
                        } else {
                            returnCode = -1;
                        }
                    } catch (Exception e) {
                        returnCode = -3;
                        e.printStackTrace();
                    }

                    Message msg = getCollectInfo.obtainMessage();
                    msg.what = returnCode;
                    msg.obj = returnVal;
                    getCollectInfo.sendMessage(msg);
                }
            }.start();
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 获取详情信息
     * DataType:current当前行,prev上一条数据,next下一条数据
     * **/
    private void getGuoxueDetail(final String DataType) {
        // Each successful reply replaces guoxueData; the SysID marker decides between an
        // end-of-list toast, the membership purchase screen, or building the chapter.
        HttpHandler getHandlerDataXml = new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerSuccess(Object obj, int resultType) {
                try {
                    guoxueData = new XmlLangduDetail();
                    XmlUtils.streamText2Model(new ByteArrayInputStream(obj.toString().getBytes()), guoxueData);

                    if (guoxueData != null) {
                        if(guoxueData.SysID.equals("NoData")){
                            // For "current" a "NoData" reply shows nothing and the screen is left
                            // unchanged.
                            if(DataType.equals("prev")){
                                CommFunClass.showLongToast("已经是第一条数据");
                            }else if(DataType.equals("next")){
                                CommFunClass.showLongToast("已经是最后一条数据");
                            }
                        }else if (guoxueData.SysID.equals("NoCharge")) {
                            //非会员权限处理
                            Intent intent = new Intent(StudyShowActivity.this, BuyMemberActivity.class);
                            intent.putExtra("LibraryId", "0");
                            intent.putExtra("paytype", "2");
                            startActivity(intent);
                        } else {
                            initDetail();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void mHandlerFail(boolean ifHideProgress) {
            }
        });

        // The request carries the anchor pLangduId and DataType, so the server picks the current,
        // previous or next chapter relative to the anchor.
        new Thread() {
            @Override
            public void run() {
                int returnCode;
                String returnVal = null;
                try {
                    if (NetworkUtils.getCacheNetState()) {
                        BaseAppConfig appConfig = BaseApplication.getInstance().GetBaseAppConfig();
                        Map<String, String> paraMap = new HashMap<>();
                        paraMap.put("UserID", appConfig.getSysID());
                        paraMap.put("GuoxueId", pGuoxueId);
                        paraMap.put("LangduId", pLangduId);
                        paraMap.put("DataType", DataType);

                        String sendURLStr = AppConstants.App_AppOprUrl + "SGuoxue/getGuoxueDetail/" + CommFunClass.getHttpRequestXML(paraMap);
                        URL sendURL = new URL(sendURLStr);
                        HttpURLConnection httpConnection = (HttpURLConnection) sendURL.openConnection();
                        httpConnection.setRequestMethod("POST");
                        httpConnection.setReadTimeout(5000);

                        if (httpConnection.getResponseCode() == 200) {
                            returnCode = 1;
                            returnVal = CommFunClass.getUTF8String(httpConnection.getInputStream());
                        } else {
                            returnCode = -4;
                        }
                    } else {
                        returnCode = -1;
                    }
                } catch (Exception e) {
                    returnCode = -3;
                    e.printStackTrace();
                }

                // Result codes are the same as in collectCick: 1, -4, -1 or -3, with the body only
                // on 1.
                Message msg = getHandlerDataXml.obtainMessage();
                msg.what = returnCode;
                msg.obj = returnVal;
                getHandlerDataXml.sendMessage(msg);
            }
        }.start();
    }

    /**
     * HTML shown in the permission panel; empty hides the panel in updatePermissions.
     */
    String getShowPermission = "";

    /**
     * msg.obj must be the Activity. An even what is a permission code whose explanation is shown;
     * an odd what is read as a repeat callback, code plus one, and for the read code it moves on
     * to request write.
     */
    Handler setPermissionHandler = new Handler() {
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            //获取上下文对象
            Activity mContext = (Activity)msg.obj;
            //是否为重复回调
            Boolean IfReReplay = false;
            //读取值
            int msgWhat = msg.what;

            if (msgWhat % 2 == 0) {
                IfReReplay = false;
            } else {
                IfReReplay = true;
                msgWhat = msgWhat - 1;
            }

            if (!IfReReplay) {
                if(msgWhat==PermissionNewUtils.code_permission_READ_EXTERNAL_STORAGE){
                    getShowPermission="<strong>获取读取权限说明</strong>：国学学习，需要读取标准音频文件。";
                }else if(msgWhat==PermissionNewUtils.code_permission_WRITE_EXTERNAL_STORAGE){
                    getShowPermission="<strong>获取存储权限说明</strong>：国学学习，需要缓存标准音频文件。";
                }

                LinearLayout layPermission = (LinearLayout) findViewById(R.id.layoutPermission);
                TextView tvShowMsg = (TextView) findViewById(R.id.tvShowMsg);
                layPermission.setVisibility(View.VISIBLE);
                tvShowMsg.setText(Html.fromHtml(getShowPermission));
            }else{
                if(msgWhat==PermissionNewUtils.code_permission_READ_EXTERNAL_STORAGE ){
                    PermissionNewUtils.settingPermissionNew(mContext, PermissionNewUtils.code_permission_WRITE_EXTERNAL_STORAGE, setPermissionHandler);
                }
            }
        }
    };

    /**
     * Shows or hides the panel from getShowPermission; run one second after a permission result.
     */
    Runnable updatePermissions = new Runnable() {
        @Override
        public void run() {
            LinearLayout layPermission = (LinearLayout) findViewById(R.id.layoutPermission);
            TextView tvShowMsg = (TextView) findViewById(R.id.tvShowMsg);

            if(CommFunClass.IsEmpty(getShowPermission)){
                layPermission.setVisibility(View.GONE);
            }else {
                layPermission.setVisibility(View.VISIBLE);
                tvShowMsg.setText(Html.fromHtml(getShowPermission));
            }
        }
    };

    /**
     * Only the first permission in the result is examined.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
        // An interrupted request delivers empty arrays; it counts as cancelled.
        if (grantResult.length == 0) return;
        boolean is_granted = (grantResult[0]==PackageManager.PERMISSION_GRANTED);

        //验证是否许可权限
        String permission=permissions[0];
        // Granting read chains to the write request; granting the other one clears the text, which
        // hides the panel.
        if (is_granted) {
            if(requestCode==PermissionNewUtils.code_permission_READ_EXTERNAL_STORAGE){
                PermissionNewUtils.settingPermissionNew(StudyShowActivity.this, PermissionNewUtils.code_permission_WRITE_EXTERNAL_STORAGE, setPermissionHandler);
            }else
                getShowPermission="";
        }else{
            if(permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)){
                getShowPermission="<strong>读取音频权限未授权</strong>:"+"进入【我的】->【系统设置】->【权限设置】进行设置。";
            }else if(permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                getShowPermission="<strong>存储音频权限未授权</strong>:"+"进入【我的】->【系统设置】->【权限设置】进行设置。";
            }
        }

        // Posted with a new Handler to the thread running this callback, so the panel updates one
        // second after the answer.
        Handler mHandler = new Handler();
        mHandler.postDelayed(updatePermissions, 1000);
    }

    /**
     * 打开国学学习
     * **/
    public static void openStudyShow(Activity pContext, String guoxueId, String pGuoxueTitle, String pLangduId, List<XmlLangduList> popDataList){
        // Extra keys must match the ones initData reads; the list must be Serializable, as the
        // cast requires.
        Intent intent = new Intent(pContext, StudyShowActivity.class);

        intent.putExtra("pGuoxueId", guoxueId);
        intent.putExtra("pGuoxueTitle", pGuoxueTitle);
        intent.putExtra("pLangduId", pLangduId);
        intent.putExtra("datalist", (Serializable)popDataList);
        pContext.startActivity(intent);
    }

    /**
     * Created at the end of onCreate; only timer ticks, which begin after playback starts, send to
     * it.
     */
    Handler updateStudyShow;
}
