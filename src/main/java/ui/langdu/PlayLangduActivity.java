/*
 * Shows a reading text in a WebView and plays its audio, which is cached as a local MP3. onCreate
 * starts a chain of storage-permission requests, sets up the views, listeners and handlers, and
 * calls getPlayLangdu. getPlayLangdu fetches the item's description on a worker thread, and its
 * handler stores the title, audio URL, charge data and page URL, then loads the page. The play
 * button passes a login check and a charge check, and it can route through a points-charging
 * request whose reply reaches setPlayMp3 before playMp3Click runs. The string isPlaying is a small
 * state machine shared by the main thread and the download thread; it decides whether a tap
 * pauses, resumes, waits or starts a new MediaPlayer.
 */
package ui.langdu;

import android.Manifest;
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
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import app.calverio.AppConstants;
import app.calverio.GlobalApp;
import app.calverio.PermissionNewUtils;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.xmlparser.XmlGetReturn;
import com.zaldevel.xmlparser.XmlUtils;
import com.zaldevel.yuwen.LoginActivity;
import com.zaldevel.yuwen.R;

import data.entity.XmlPlayContext;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Screen state is kept in fields. They hold the ids from the launching Intent, the server-supplied
 * URLs and charge data, the cached file path, and the player objects. All of them are written on
 * the main thread except isPlaying, which the download worker thread also writes.
 */
public class PlayLangduActivity extends BaseActivity {
    private ProgressBar pgBar;
    private WebView wvContext;//课本内容
    private TextView tvBack; //返回
    private TextView tvTitle; //标题
    private TextView tvLangduShow,tvLeftTime,tvRightTime;
    private SeekBar sbShowTime;
    private Button btnStudyPlay; //播放暂停

    /**
     * Both handlers are HttpHandler instances. The worker threads fill each message with a status
     * in what (1 for HTTP 200, -1 for no network, -3 for an exception, -4 for another response
     * code) and the response body, or null, in obj.
     */
    private Handler getPlayLangduhandler = null;
    private Handler setPlayMp3=null;
    private String pId,pType;
    /**
     * This is the page URL from the server reply with "&pid=" and pId appended, set in
     * getPlayLangduhandler.
     */
    private String mainurl;
    /**
     * The local cache path built from pId in getPlayLangdu. Whether this file exists decides
     * between downloading and playing.
     */
    private String pAudioPath;
    private String pAudioURL;
    /**
     * Takes the values "noPlay", "Download", "Playing" and "Pause". Any value other than the last
     * three falls into playMp3's branch that creates a new player.
     */
    private String isPlaying;
    /**
     * pCharge is passed to ifRunAppCharge on every tap. pRelateType is only compared with "3" by
     * the read-aloud button.
     */
    private String pCharge,pRelateType;
    /**
     * Created by playMp3 for each fresh playback. It is released and set to null on completion or
     * when prepare fails.
     */
    private MediaPlayer mediaPlayer;
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setPermissionHandler is a field initializer, so it already exists here, before
        // super.onCreate and setContentView.
        PermissionNewUtils.settingPermissionNew(this,PermissionNewUtils.code_permission_READ_EXTERNAL_STORAGE,setPermissionHandler);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.langdu_playlangdu);
        // The views must be found before initClick attaches listeners to them.
        initView();//初始化页面
        initClick();
        // initHandler must run before getPlayLangdu, whose worker thread posts to
        // getPlayLangduhandler.
        initHandler();
        getPlayLangdu();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // timer and mediaPlayer are null before the first play, and mediaPlayer after playback
            // completes. The catch absorbs that case.
            if (timer != null) timer.cancel();
            mediaPlayer.release();
        }catch (Exception e){}

    }
    //初始化页面所有控件
    private void initView() {
        // Every id comes from the langdu_playlangdu layout set just before.
        pgBar=findViewById(R.id.pgBar);
        tvBack=findViewById(R.id.tvBack);
        tvTitle=findViewById(R.id.tvTitle);
        tvLangduShow=findViewById(R.id.tvLangduShow);
        wvContext=findViewById(R.id.wvContext);
        sbShowTime=findViewById(R.id.sbShowTime);
        btnStudyPlay=findViewById(R.id.btnStudyPlay);
        tvLeftTime=findViewById(R.id.tvLeftTime);
        tvRightTime=findViewById(R.id.tvRightTime);
    }
    private void initHandler() {
        // Parses the description body into XmlPlayContext and copies its fields into the activity.
        // Any parse failure is printed and the page is never loaded.
        getPlayLangduhandler = new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerSuccess(Object obj, int returnCode) {
                try {
                    XmlPlayContext xmlPlayContext = new XmlPlayContext();
                    // obj is the response string. getBytes encodes it with the platform default
                    // charset before parsing.
                    XmlUtils.streamText2Model(new ByteArrayInputStream(obj.toString().getBytes()), xmlPlayContext);
                    tvTitle.setText(xmlPlayContext.Title);
                    pAudioURL = xmlPlayContext.MP3;
                    pCharge=xmlPlayContext.Charge;
                    // For example, a URL of "u?x=1" with pId "7" gives "u?x=1&pid=7".
                    mainurl = xmlPlayContext.URL+"&pid="+pId;
                    pRelateType=xmlPlayContext.RelateType;
                    // This runs last because initPlayLangdu loads mainurl, which must already be
                    // set.
                    initPlayLangdu();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void mHandlerFail(boolean ifHideProgress) {
            }
        });
        // Interprets the reply to expendIntegral or expendSendWealth. Three Return codes show a
        // refusal toast, and every other value leads to playback.
        setPlayMp3 = new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerSuccess(Object obj, int returnCode) {
                try {
                    XmlGetReturn xmlModel = new XmlGetReturn();
                    XmlUtils.streamText2Model(new ByteArrayInputStream(obj.toString().getBytes()), xmlModel);
                    // If Return is null, equals throws; the catch below prints it, and no toast or
                    // playback follows.
                    if(xmlModel.Return.equals("noIntegral")){
                        CommFunClass.showLongToast("您的积分不够，去参加活动赚取积分；注册会员不受限制。");
                    }else if(xmlModel.Return.equals("noSendWealth")){
                        CommFunClass.showLongToast("试用播放次数已经用完，去参加活动赚取积分，消耗积分进行播放；注册会员不受限制。");
                    }else if(xmlModel.Return.equals("false")){
                        CommFunClass.showLongToast("出现未知错误，不能操作！");
                    }else{
                        //可以播放
                        playMp3Click();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void mHandlerFail(boolean ifHideProgress) {
            }
        });

    }

    private void initClick() {
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvLangduShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Users who are not logged in go to LoginActivity. For logged-in users, a
                // pRelateType of "3" blocks the feature first, and the charge check applies only
                // when the issue value is "I".
                if(BaseApplication.getInstance().ifLogin()) {
                    if ("3".equals(pRelateType)) {
                        CommFunClass.showLongToast("该内容不提供【我要朗读】功能");
                    }else if(BaseApplication.getInstance().GetBaseAppConfig().getTheIssue().equals("I")){
                        // Only the code "YesRun" opens the read-aloud screen here. Every other
                        // code from ifRunAppCharge shows the non-member toast.
                        String ifRun= GlobalApp.getGlobalApp().ifRunAppCharge(pCharge);
                        if(ifRun.equals("YesRun")){
                            //跳转到朗读页面
                            LangduShowActivity.openLangduShow(PlayLangduActivity.this,pId,pType);
                        }else{
                            CommFunClass.showLongToast("您还不是会员，不能进行朗读操作");
                        }
                    }else{
                        //跳转到朗读页面
                        LangduShowActivity.openLangduShow(PlayLangduActivity.this,pId,pType);
                    }
                }else{
                    Intent intent = new Intent(PlayLangduActivity.this, LoginActivity.class);// 创建Intent对象
                    startActivity(intent);// 执行Intent操作
                }
            }
        });
        btnStudyPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same login gate as the read-aloud button. Under issue "I", "YesRun" plays at
                // once, "NoSendwealth" asks before charging points, "YesSendwealth" charges a
                // trial use, and any other code does nothing.
                if(BaseApplication.getInstance().ifLogin()) {
                    if (BaseApplication.getInstance().GetBaseAppConfig().getTheIssue().equals("I")) {
                        String ifRun = GlobalApp.getGlobalApp().ifRunAppCharge(pCharge);
                        if (ifRun.equals("YesRun")) {
                            playMp3Click();
                        } else if (ifRun.equals("NoSendwealth")) {
                            //提示是否消耗积分
                            new SweetAlertDialog(PlayLangduActivity.this, SweetAlertDialog.NORMAL_TYPE)
                                    .setTitleText("提醒")
                                    .setContentText("试用播放次数已经用完，不能进行【音频播放】操作。\n\r如果想【音频播放】操作，需要消耗50积分或者注册会员？")
                                    .setCancelText("取消").setConfirmText("消耗").showCancelButton(true)
                                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismiss();
                                        }
                                    })
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            // The reply goes to setPlayMp3, which plays only when
                                            // the server accepts the charge.
                                            expendIntegral();//消耗积分
                                            sDialog.dismiss();
                                        }
                                    })
                                    .show();
                        } else if (ifRun.equals("YesSendwealth")) {
                            // No dialog appears here. The request is sent straight away, and its
                            // reply is judged by setPlayMp3 as well.
                            expendSendWealth();//消耗次数
                        }
                    }else{
                        playMp3Click();
                    }
                }else{
                    Intent intent = new Intent(PlayLangduActivity.this, LoginActivity.class);// 创建Intent对象
                    startActivity(intent);// 执行Intent操作
                }
            }
        });
    }

    private void playMp3Click(){

        // FileOutputStream creates the file as soon as a download starts. A tap during the
        // download therefore reaches playMp3, which sees "Download" and shows the waiting toast
        // instead of starting a second download.
        File file=new File(pAudioPath);
        if (!file.exists()) {
            //文件不存在，先进行下载
            CommFunClass.showLongToast("音频下载中,可能需要几分钟");
            // After a complete download, the worker thread calls playMp3 itself, so no second tap
            // is needed.
            downloadMp3();
        }else{
            playMp3();
        }
    }
    //播放音频
    private void playMp3() {
        // Playing switches to Pause and Pause back to Playing on the same player. "Download" only
        // waits, and any other state builds a fresh player from the cached file.
        if (isPlaying.equals("Playing")) {
            isPlaying="Pause";
            mediaPlayer.pause();
            btnStudyPlay.setBackgroundResource(R.mipmap.play);
        } else if (isPlaying.equals("Pause")) {
            isPlaying="Playing";
            mediaPlayer.start();
            btnStudyPlay.setBackgroundResource(R.mipmap.pause);
        } else if (isPlaying.equals("Download")) {
            CommFunClass.showLongToast("音频下载中,请等待下载完，在播放");
        } else {
            // The normal mode with speakerphone off plays through the media route.
            AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            audioManager.setSpeakerphoneOn(false);
            audioManager.setMode(AudioManager.MODE_NORMAL);
            // A new player is needed because completion releases the previous one and sets it to
            // null.
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(pAudioPath);
                // prepare() is synchronous, so this call blocks the main thread until the player
                // is ready.
                mediaPlayer.prepare();
                mediaPlayer.start();
                // Duration is in milliseconds. For example, 125000 gives i = 125, minute = 2 and
                // second = 5, shown as "2:5" because seconds are not zero-padded.
                final int duration = mediaPlayer.getDuration();
                int i = duration / 1000;
                int minute = i / 60;
                int second = i % 60;
                tvRightTime.setText(minute + ":" + second);
                // Both calls need a started player: updateSeekBar reads its duration and hooks
                // completion, and setSeekBarChange enables seeking.
                updateSeekBar();
                setSeekBarChange();
                // The state changes only after a successful start. After an IOException it keeps
                // its earlier value, so the next tap takes the fresh-player branch again.
                isPlaying="Playing";
            } catch (IOException e) {
                e.printStackTrace();
                // A file that does not play is dropped, so the next tap downloads it again.
                mediaPlayer.release();
                mediaPlayer = null;
                new File(pAudioPath).delete();
            }
        }
    }
    private void setSeekBarChange() {
        sbShowTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Seeking happens only when the user lets go of the thumb. The progress is in
            // milliseconds because updateSeekBar sets the bar's max to the duration.
            public void onStopTrackingTouch(SeekBar seekBar) {

                seekTo(seekBar.getProgress());

            }

            public void onStartTrackingTouch(SeekBar seekBar) {


            }

            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

            }
        });
    }

    public void seekTo(int msec) {

        // Completion releases the player and sets it to null; a seek after that has nothing to move.
        if (mediaPlayer != null) mediaPlayer.seekTo(msec);

    }
    private void updateSeekBar() {
        // Shows the pause icon and starts a Timer that copies the playback position to the seek
        // bar and the left time label. It also installs the completion listener that tears
        // everything down.
        btnStudyPlay.setBackgroundResource(R.mipmap.pause);
        // The duration is read once and reused by every tick as the bar's max.
        final int dur = mediaPlayer.getDuration();
        timer = new java.util.Timer();
        final TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // This read runs on the Timer's own thread; only the view updates are posted.
                final int curr = mediaPlayer.getCurrentPosition();
                // The views are changed on the main thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        sbShowTime.setMax(dur);
                        sbShowTime.setProgress(curr);
                        int i = curr / 1000;
                        int minute = i / 60;
                        int second = i % 60;
                        tvLeftTime.setText(minute + ":" + second);
                    }
                });
            }
        };
        // The first tick comes after 100 ms and then one every 1000 ms, so the left time advances
        // once per second.
        timer.schedule(task, 100, 1000);
        mediaPlayer
                .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mMediaPlayer) {
                        // The player is released and set to null, and the state is reset to
                        // "noPlay", so the next tap builds a new player. Both the timer and its
                        // task are cancelled to stop the ticks.
                        mediaPlayer.release();
                        mediaPlayer = null;
                        isPlaying="noPlay";
                        btnStudyPlay.setBackgroundResource(R.mipmap.play);
                        timer.cancel();
                        task.cancel();
                    }
                });
    }

    private void initPlayLangdu(){
        // Sets up the WebView and loads mainurl with a Referer header. Both links and the initial
        // load go through the client installed later in this method.
        wvContext.getSettings().setJavaScriptEnabled(true);
        wvContext.getSettings().setSupportZoom(true); //支持缩放
        wvContext.getSettings().setSavePassword(false);
        wvContext.getSettings().setBuiltInZoomControls(true);//设置是否出现缩放工具

        // This client is replaced by webViewClient below before the page loads, so its override
        // never takes effect.
        wvContext.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        wvContext.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // Downloads offered by the page are passed to another app only for https URLs; any
                // other download request is ignored.
                if(url!=null && url.startsWith("https://")){
                    Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }
            }
        });
        wvContext.setWebChromeClient(new WebChromeClient(){

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress below 5 is shown as 4, so the bar is never empty while loading. It is
                // hidden once the page reaches 100.
                if(newProgress<5){
                    pgBar.setProgress(4);
                }else{
                    pgBar.setProgress(newProgress);
                }
                if (newProgress == 100) {
                    pgBar.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView wv, String u) {
                if (u == null) {
                    return false;
                }
                try {
                    // These schemes are handed to other apps through ACTION_VIEW. If no app can
                    // handle one, startActivity throws, and returning false from the catch lets
                    // the WebView try to load the URL itself.
                    if (u.startsWith("weixin://")//微信
                            || u.startsWith("aliplays://")//支付宝
                            || u.startsWith("tmast://")
                            || u.startsWith("mailto:")//电子邮件
                            || u.startsWith("tel:")//电话
                            || u.startsWith("tbopen://")//淘宝
                            || u.startsWith("taobao://")//淘宝
                            || u.startsWith("zhappurl://")//应用内页面
                            ) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(u));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    return false;
                }

                // Every other URL is loaded here with the same Referer as the first page, and true
                // is returned because this call already did the loading.
                Map<String, String> extraHeaders = new HashMap<String, String>();
                extraHeaders.put("Referer", AppConstants.App_HomePage);
                wv.loadUrl(u, extraHeaders) ;
                return true;
            }


        };
        wvContext.setWebViewClient(webViewClient);
        Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("Referer", AppConstants.App_HomePage);
        wvContext.loadUrl(mainurl, extraHeaders);
    }

    private void expendIntegral(){
        // Runs the points-charging request on a worker thread and always posts its status and body
        // to setPlayMp3.
        new Thread() {
            public void run() {

                int iReturn;
                String sMsg = null;
                try {
                    if (NetworkUtils.getCacheNetState()) {
                        BaseAppConfig mBaseApp = BaseApplication.getInstance().GetBaseAppConfig();
                        Map<String, String> mapCustomer = new HashMap<>();
                        mapCustomer.put("UserID", mBaseApp.getSysID());
                        mapCustomer.put("OprType", "音频播放");
                        String sRequest = CommFunClass.getHttpRequestXML(mapCustomer);
                        // 1. 声明网址字符串
                        String url = AppConstants.App_AppComUrl + "Main/ExpendIntegral/"+sRequest;
                        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                        conn.setRequestMethod("POST");
                        // Only a read timeout of 5 s is set; connecting uses the connection's
                        // default timeout.
                        conn.setReadTimeout(5000);
                        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            sMsg = CommFunClass.getUTF8String(conn.getInputStream());
                            iReturn = 1;
                        } else {
                            iReturn = -4;
                        }
                    } else {
                        iReturn = -1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    iReturn = -3;
                }
                // A message is sent on every outcome. obj holds a body only when the status is 1.
                Message msg = setPlayMp3.obtainMessage();
                msg.what = iReturn;
                msg.obj = sMsg;
                setPlayMp3.sendMessage(msg);

            }
        }.start();
    }

    private void expendSendWealth(){
        // Identical to expendIntegral except for the endpoint, ExpendSendWealth, which charges a
        // trial use instead of points.
        new Thread() {
            public void run() {

                int iReturn;
                String sMsg = null;
                try {
                    if (NetworkUtils.getCacheNetState()) {
                        BaseAppConfig mBaseApp = BaseApplication.getInstance().GetBaseAppConfig();
                        Map<String, String> mapCustomer = new HashMap<>();
                        mapCustomer.put("UserID", mBaseApp.getSysID());
                        mapCustomer.put("OprType", "音频播放");
                        String sRequest = CommFunClass.getHttpRequestXML(mapCustomer);
                        // 1. 声明网址字符串
                        String url = AppConstants.App_AppComUrl + "Main/ExpendSendWealth/"+sRequest;
                        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                        conn.setRequestMethod("POST");
                        conn.setReadTimeout(5000);
                        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            sMsg = CommFunClass.getUTF8String(conn.getInputStream());
                            iReturn = 1;
                        } else {
                            iReturn = -4;
                        }
                    } else {
                        iReturn = -1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    iReturn = -3;
                }
                Message msg = setPlayMp3.obtainMessage();
                msg.what = iReturn;
                msg.obj = sMsg;
                setPlayMp3.sendMessage(msg);

            }
        }.start();
    }

    private void getPlayLangdu() {
        //初始化播放
        isPlaying="noPlay";
        Intent intent = getIntent();
        pId = intent.getStringExtra("pId");
        pType = intent.getStringExtra("pType");
        String filepath = GlobalApp.getGlobalApp().SDcardCommDir + "/Muisc";
        File file = new File(filepath);
        if (!file.exists()) {
            // The return value of mkdirs is not checked; a failure shows up later when the
            // download tries to open the file.
            file.mkdirs();//创建文件夹
        }
        // getName keeps only the part after the last '/'. A pId of "a/b" therefore yields "b.mp3",
        // and the file stays inside the Muisc folder.
        String audioFileName = new File("audio_langdu_" + pId + ".mp3").getName();
        pAudioPath = filepath + "/" + audioFileName;

        new Thread() {
            public void run() {

                int iReturn;
                String sMsg = null;
                try {
                    if (NetworkUtils.getCacheNetState()) {
                        BaseAppConfig mBaseApp = BaseApplication.getInstance().GetBaseAppConfig();
                        Map<String, String> mapCustomer = new HashMap<>();
                        mapCustomer.put("UserID", mBaseApp.getSysID());
                        mapCustomer.put("LangduId", pId);
                        String sRequest = CommFunClass.getHttpRequestXML(mapCustomer);
                        // 1. 声明网址字符串
                        String url = AppConstants.App_AppOprUrl+"SYuwen/getPlayLangdu/"+sRequest;
                        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                        conn.setRequestMethod("POST");
                        conn.setReadTimeout(5000);
                        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            sMsg = CommFunClass.getUTF8String(conn.getInputStream());
                            iReturn = 1;
                        } else {
                            iReturn = -4;
                        }
                    } else {
                        iReturn = -1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    iReturn = -3;
                }
                // The message is sent on every outcome, so the handler always receives the status
                // code, with a null body on failure.
                Message msg = getPlayLangduhandler.obtainMessage();
                msg.what = iReturn;
                msg.obj = sMsg;
                getPlayLangduhandler.sendMessage(msg);

            }
        }.start();

    }
    private void downloadMp3() {
        //创建子线程下载
        new Thread() {
            @Override
            public void run() {
                try {
                    // Written on this worker thread and read by playMp3 on the main thread. It
                    // blocks a second playback start while the file is being written.
                    isPlaying="Download";
                    //获取文件连接
                    URL url = new URL(pAudioURL);

                    //获取连接
                    URLConnection conn = url.openConnection();
                    //使用IO流获取数据
                    conn.connect();
                    InputStream is = conn.getInputStream();

                    // A server that reports no length (-1) or zero is treated as an error. The
                    // catch then deletes the file that was just created.
                    if (conn.getContentLength() > 0) {
                        if (is == null) {
                            throw new RuntimeException("音频流获取为空");
                        }
                        FileOutputStream os = new FileOutputStream(pAudioPath);
                        byte[] buf = new byte[1024];
                        int ch = -1;
                        int count = 0;
                        // The data is copied in chunks of up to 1024 bytes and counted. For
                        // example, a length of 3000 might arrive as 1024, 1024 and 952, which
                        // makes count equal 3000 and lets playback go ahead.
                        while ((ch = is.read(buf)) != -1) {
                            os.write(buf, 0, ch);
                            count += ch;
                        }
                        is.close();
                        os.close();
                        // A connection that ends early leaves a short file, which counts as broken.
                        if (count < conn.getContentLength()) {
                            throw new RuntimeException("音频文件没有下载完整");
                        }
                        // The state must drop from "Download" to "noPlay" before playMp3, or the
                        // call would only show the waiting toast instead of starting playback.
                        // playMp3 changes views, so it runs on the main thread.
                        isPlaying="noPlay";
                        runOnUiThread(new Runnable() {
                            public void run() {
                                playMp3();//播放音频
                            }
                        });
                        // This logs the byte count after playback has been posted to the main
                        // thread.
                        Log.e("DOWNLOAD", "size:" + count);
                    } else {
                        throw new RuntimeException("无法获知音频文件大小 ");
                    }

                } catch (Exception e) {
                    Log.e("DOWNLOAD", "error:" + e.getMessage(), e);
                    // A broken download leaves no partial file, and the next tap downloads again.
                    new File(pAudioPath).delete();
                    isPlaying="noPlay";
                }
            }
        }.start();
    }

    //////////////////////////////////////
    /// 系统权限申请回调函数/////////////////////////
    /// 申请步骤
    // 第一步：获取读取权限
    // 第二步：获取存储权限
    //////////////////////////////////////////
    /////开放权限设定，动态获取权限后回传程序位置/////
    Handler setPermissionHandler = new Handler() {
        // Decodes the answer from settingPermissionNew by parity. For a request code c, the value
        // c+1 means the permission is already held and c means it is not. A held read permission
        // moves on to request the write permission.
        public void handleMessage(Message msg) {
            // Callers must put the requesting Activity in msg.obj; it is reused for the next
            // request in the chain.
            Activity mContext = (Activity) msg.obj;
            Boolean ifAllPermission = false;
            int iRequestCode = 0;
            // 奇数表示已有权限，请求码为减一后的偶数
            if (msg.what % 2 == 0) {
                ifAllPermission = false;
                iRequestCode = msg.what;
            } else {
                ifAllPermission = true;
                iRequestCode = msg.what - 1;
            }
            if (ifAllPermission) {
                //已有权限，直接进入下一步
                if (iRequestCode == PermissionNewUtils.code_permission_READ_EXTERNAL_STORAGE){//读权限
                    // A held write permission ends the chain; that case changes nothing on screen.
                    PermissionNewUtils.settingPermissionNew(mContext, PermissionNewUtils.code_permission_WRITE_EXTERNAL_STORAGE, setPermissionHandler);
                }
            } else {
                if (iRequestCode == PermissionNewUtils.code_permission_READ_EXTERNAL_STORAGE){//读权限
                    // A missing permission fills getShowPermission with its explanation and shows
                    // the panel at once, without the one-second delay used by
                    // onRequestPermissionsResult.
                    getShowPermission ="<strong>获取读取权限说明</strong>：朗读学习，需要读取标准音频文件。";
                }else if (iRequestCode == PermissionNewUtils.code_permission_WRITE_EXTERNAL_STORAGE){//存储权限
                    getShowPermission ="<strong>获取存储权限说明</strong>：朗读学习，需要缓存标准音频文件。";
                }

                LinearLayout layoutPermission =findViewById(R.id.layoutPermission);
                TextView tvShowMsg=findViewById(R.id.tvShowMsg);
                layoutPermission.setVisibility(View.VISIBLE);
                tvShowMsg.setText(Html.fromHtml(getShowPermission));
            }
        }

    };
    //每次请求权限后返回的结果
    @Override
    public void onRequestPermissionsResult(int iRequestCode, String[] permissions,
                                           int[] grantResults) {
        // Only the first permission and its result are examined, because each request here asks
        // for a single permission.
        // An interrupted request delivers empty arrays; it counts as cancelled.
        if (grantResults.length == 0) return;
        // Its permission name chooses the refusal text. A refused permission that is neither read
        // nor write leaves the previous text unchanged.
        String sPermissionState=permissions[0];

        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            if (iRequestCode == PermissionNewUtils.code_permission_READ_EXTERNAL_STORAGE){//读权限
                // Granting read continues the chain with the write request, just as handleMessage
                // does when read is already held.
                PermissionNewUtils.settingPermissionNew(this, PermissionNewUtils.code_permission_WRITE_EXTERNAL_STORAGE, setPermissionHandler);
            }else {
                // This clears the text for any other granted code, which hides the panel on the
                // delayed refresh.
                getShowPermission="";
            }

        } else {
            //权限被拒绝时，提示去设置中开启
            if(sPermissionState.equals(Manifest.permission.READ_EXTERNAL_STORAGE)){
                getShowPermission ="<strong>读取音频权限未授权</strong>:"
                        + "进入【我的】->【系统设置】->【权限设置】进行设置。";
            }else if(sPermissionState.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                getShowPermission ="<strong>存储音频权限未授权</strong>:"
                        + "进入【我的】->【系统设置】->【权限设置】进行设置。";
            }

        }
        // This is called on the main thread, so the Handler is bound to the main looper and
        // updatePermissions may touch views.
        Handler handler = new Handler();
        handler.postDelayed(updatePermissions, 1000);  //1秒后更新权限提示
    }

    /**
     * The permission text is shared by setPermissionHandler, onRequestPermissionsResult and
     * updatePermissions. An empty value hides the panel, and any other value is rendered as HTML.
     */
    String getShowPermission="";
    Runnable updatePermissions = new Runnable() {
        // Shows or hides the permission panel based on getShowPermission at the moment it runs,
        // one second after a permission result.
        public void run() {
            LinearLayout layoutPermission =findViewById(R.id.layoutPermission);
            TextView tvShowMsg=findViewById(R.id.tvShowMsg);
            if(CommFunClass.IsEmpty(getShowPermission)){
                layoutPermission.setVisibility(View.GONE);
            }else{
                layoutPermission.setVisibility(View.VISIBLE);
                tvShowMsg.setText(Html.fromHtml(getShowPermission));
            }
        }
    };

    /**
     * 打开朗读播放页面
     *
     */
    public static void openPlayLangdu(Activity pContext,String sId,String sType) {
        // Both extras are read back in getPlayLangdu. pId names the cached file and the requests,
        // and pType is forwarded to LangduShowActivity.
        Intent mIntent=new Intent(pContext,PlayLangduActivity.class);
        mIntent.putExtra("pId", sId);
        mIntent.putExtra("pType", sType);
        pContext.startActivity(mIntent);
    }
}
