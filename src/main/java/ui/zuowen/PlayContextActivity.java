/*
 * Shows one course chapter as a web page and plays its MP3 from a local file. onCreate asks for
 * storage permission, binds views and clicks, creates the reply handler, and calls getPlayContext,
 * which works out the local audio path from the audioId extra and fetches the chapter on a
 * background thread. The parsed reply supplies the title, the MP3 address and the page address
 * that initPlayContext loads. The play button downloads the MP3 when no local file exists and
 * otherwise hands it to playMp3. The string isPlaying is shared by the click, the download thread
 * and the completion listener, and it decides the next step.
 */
package ui.zuowen;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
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

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.xmlparser.XmlUtils;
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
 * Started through openPlayContext, which passes the chapter id and the show type as extras.
 */
public class PlayContextActivity extends BaseActivity {

    private ProgressBar pgBar;
    private TextView tvBack;
    private TextView tvTitle;
    /**
     * Page address built from the reply, so it is null until the reply has been parsed.
     */
    private String mainurl;

    private SeekBar sbShowTime;
    private LinearLayout layoutPlay;
    private Button btnStudyPlay;
    private TextView tvLeftTime;
    private TextView tvRightTime;
    private MediaPlayer mediaPlayer;
    private Timer timer;
    private WebView wvContext;

    private String pAudioId;
    private String pAudioPath;
    /**
     * MP3 address from the reply, null until parsed. A download started before that fails in the
     * download thread, which then falls back to noPlay.
     */
    private String pAudioURL;
    private String pShowType;
    /**
     * Holds noPlay, Playing, Pause or Download. playMp3 treats any value other than the last three
     * like noPlay.
     */
    private String isPlaying;

    /**
     * Read storage is requested first; write storage is requested only after read is granted.
     */
    private static final int REQUEST_PERMISSION = PermissionNewUtils.code_permission_READ_EXTERNAL_STORAGE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PermissionNewUtils.settingPermissionNew(this, REQUEST_PERMISSION, setPermissionHandler);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zuowen_playcontext);
        initView();
        initClick();
        // initHandler must run before getPlayContext, whose thread sends to getPlayContexthandler;
        // in the reverse order that handler would still be null.
        initHandler();
        getPlayContext();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // timer and mediaPlayer are null until the first play, and mediaPlayer again after
            // playback completes. The catch absorbs that case.
            if (timer != null) timer.cancel();
            mediaPlayer.release();
        } catch (Exception e){}
    }

    private void initView() {
        pgBar = (ProgressBar)findViewById(R.id.pgBar);
        tvBack = (TextView)findViewById(R.id.tvBack);
        tvTitle = (TextView)findViewById(R.id.tvTitle);
        wvContext = (WebView) findViewById(R.id.wvContext);
        sbShowTime = (SeekBar)findViewById(R.id.sbShowTime);
        layoutPlay = (LinearLayout)findViewById(R.id.layoutPlay);
        btnStudyPlay = (Button)findViewById(R.id.btnStudyPlay);
        tvLeftTime = (TextView)findViewById(R.id.tvLeftTime);
        tvRightTime = (TextView)findViewById(R.id.tvRightTime);
    }


    private void initHandler() {
        getPlayContexthandler = new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerSuccess(Object resultModel, int what) {
                try {
                    XmlPlayContext xmlPlayContext = new XmlPlayContext();
                    XmlUtils.streamText2Model(
                            new ByteArrayInputStream(resultModel.toString().getBytes()), xmlPlayContext);
                    // "&pid=" and the chapter id are appended as they are: a URL of page?x=1 and
                    // an id of 7 give page?x=1&pid=7.
                    tvTitle.setText(xmlPlayContext.Title);
                    pAudioURL = xmlPlayContext.MP3;
                    mainurl = xmlPlayContext.URL+"&pid="+pAudioId;
                    // The WebView is set up and loaded only here, because mainurl is unknown until
                    // the reply arrives.
                    initPlayContext();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void mHandlerFail(boolean objIsNull) {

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

        btnStudyPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file on disk decides the step. If it is absent, a toast is shown and
                // downloadMp3 runs, which starts playback itself when it finishes. If it is
                // present, playMp3 toggles playback.
                File fileMP3 = new File(pAudioPath);
                if (!fileMP3.exists()){
                    CommFunClass.showLongToast("音频下载中,可能需要几分钟");
                    downloadMp3();
                } else {
                    playMp3();
                }
            }
        });
    }



    private void playMp3(){
        // isPlaying picks the branch: Playing pauses, Pause resumes, Download only warns, and
        // anything else builds a fresh player, as after first load, completion or a failed
        // download.
        if (isPlaying.equals("Playing")){
            isPlaying = "Pause";
            mediaPlayer.pause();
            btnStudyPlay.setBackgroundResource(R.mipmap.play);
        } else if (isPlaying.equals("Pause")){
            isPlaying = "Playing";
            mediaPlayer.start();
            btnStudyPlay.setBackgroundResource(R.mipmap.pause);
        } else if (isPlaying.equals("Download")){
            CommFunClass.showLongToast("音频下载中,请等待下载完，在播放");
        } else {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // Each new player starts with the speakerphone off and the audio mode set to normal.
            audioManager.setSpeakerphoneOn(false);
            audioManager.setMode(AudioManager.MODE_NORMAL);
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(pAudioPath);
                // prepare() blocks here on the main thread until the local file is ready to play.
                mediaPlayer.prepare();
                mediaPlayer.start();
                // Duration in whole seconds, shown as minutes:seconds without zero padding; 125000
                // ms gives c = 125 and the text "2:5".
                int c = mediaPlayer.getDuration() / 1000;
                tvRightTime.setText(c / 60 + ":" + c % 60);
                // updateSeekBar reads the duration and installs the completion listener, so it
                // needs the started player. isPlaying becomes Playing only after every step
                // succeeds; an IOException leaves it unchanged.
                updateSeekBar();
                setSeekBarChange();
                isPlaying = "Playing";
            } catch (IOException e) {
                e.printStackTrace();
                // A file that does not play is dropped, so the next click downloads it again.
                mediaPlayer.release();
                mediaPlayer = null;
                new File(pAudioPath).delete();
            }
        }
    }

    private void setSeekBarChange(){
        sbShowTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek happens when the finger lifts, not while dragging. Progress is in
                // milliseconds because the bar's max is set to the duration.
                seekTo(seekBar.getProgress());
            }
        });
    }

    public void seekTo(int msec) {
        // Completion releases the player and sets it to null; a seek after that has nothing to move.
        if (mediaPlayer != null) mediaPlayer.seekTo(msec);
    }


    /**
     * Each call creates a new Timer. The button switches to the pause icon because playback has
     * just started.
     */
    private void updateSeekBar() {
        btnStudyPlay.setBackgroundResource(R.mipmap.pause);
        final int duration = mediaPlayer.getDuration();
        timer = new Timer();
        final TimerTask task = new TimerTask() {
            @Override
            public void run() { //每秒调用一次，更新SeekBar的进度
                final int time = mediaPlayer.getCurrentPosition();
                // The views are changed on the main thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        // The max is set again on every tick with the same duration, and the
                        // position fills the bar and the left time text.
                        sbShowTime.setMax(duration);
                        sbShowTime.setProgress(time);
                        int c = time / 1000;
                        tvLeftTime.setText(c / 60 + ":" + c % 60);
                    }
                });
            }
        };
        // The first tick comes after 100 ms.
        timer.schedule(task, 100, 1000);
        // On completion the player is released and nulled and isPlaying goes back to noPlay, so
        // the next click builds a new player. Cancelling the timer and the task stops the ticks.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mediaPlayer.release();
                mediaPlayer = null;
                isPlaying = "noPlay";
                btnStudyPlay.setBackgroundResource(R.mipmap.play);
                timer.cancel();
                task.cancel();
            }
        });
    }


    //初始化WebView
    private void initPlayContext(){
        // JavaScript and zoom with built-in controls are enabled; saving passwords is turned off.
        wvContext.getSettings().setJavaScriptEnabled(true);
        wvContext.getSettings().setSupportZoom(true);
        wvContext.getSettings().setSavePassword(false);
        wvContext.getSettings().setBuiltInZoomControls(true);
        wvContext.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        wvContext.setDownloadListener(new DownloadListener(){
            @Override
            public void onDownloadStart(
                    String url, String userAgent, String contentDisposition,
                    String mimetype, long contentLength) {
                if (url != null && url.startsWith("https://")) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            }
        });
        wvContext.setWebChromeClient(new WebChromeClient(){

            public void onProgressChanged(WebView view,int progress){
                // Progress under 5 is still drawn as 4: 2 shows 4, 60 shows 60, and 100 shows 100
                // and then hides the bar.
                if (progress < 5) {
                    pgBar.setProgress(4);
                } else{
                    pgBar.setProgress(progress);
                }
                if (progress == 100) {
                    pgBar.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, progress);
            }
        });
        WebViewClient webViewClient = new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // A null URL returns false, which leaves the load to the WebView.
                if(url == null) return false;
                try{
                    // The listed app schemes, mailto and tel go to the system. If no app handles
                    // one, startActivity throws, and returning false lets the WebView try the URL
                    // itself.
                    if (url.startsWith("weixin://") || url.startsWith("aliplays://") || url.startsWith("tmast://")
                            || url.startsWith("mailto:") || url.startsWith("tel:") || url.startsWith("tbopen://")
                            || url.startsWith("taobao://") || url.startsWith("zhappurl://")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e){
                    return false;
                }
                // Every other link loads in this WebView with the Referer set to the home page,
                // like the first load below.
                Map<String, String> extraHeaders = new HashMap<String, String>();
                extraHeaders.put("Referer", AppConstants.App_HomePage);
                webView.loadUrl(url,extraHeaders);
                return true;
            }
        };
        wvContext.setWebViewClient(webViewClient);
        Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("Referer", AppConstants.App_HomePage);
        // mainurl was built in the reply handler just before this method was called.
        wvContext.loadUrl(mainurl,extraHeaders);
    }

    /**
     * Assigned in initHandler; the background thread in getPlayContext sends its result here.
     */
    private Handler getPlayContexthandler = null;
    private void getPlayContext(){
        // isPlaying starts as noPlay here, before any click can read it.
        isPlaying = "noPlay";
        pAudioId = getIntent().getStringExtra("audioId");
        pShowType = getIntent().getStringExtra("showType");
        GlobalApp globalApp = GlobalApp.getGlobalApp();
        // Audio is kept in a Muisc folder under the app's SD card directory, created if missing.
        // Each chapter has its own name, so id 12 gives .../Muisc/audio_kecheng_12.mp3, and a
        // downloaded file is reused on later visits.
        String path = globalApp.SDcardCommDir + "/Muisc";
        File file = new File(path);
        if  (!file.exists())  {
            file.mkdirs();
        }
        String fileName = "audio_kecheng_"+pAudioId+".mp3";
        pAudioPath = path+"/"+fileName;

        // The showType extra is read with equals, so it must be present. A value of "1" hides the
        // playback bar and leaves only the page.
        if (pShowType.equals("1")){
            layoutPlay.setVisibility(View.GONE);
        }
        new Thread() {
            @Override
            public void run() {
                String resultMessage = null;
                int resultState = 0;
                try {
                    resultState = 1;
                    if (NetworkUtils.getCacheNetState()) {
                        BaseAppConfig baseAppConfig = BaseApplication.getInstance().GetBaseAppConfig();
                        Map xmlParams = new HashMap<>();
                        // The user id from the base app config and the chapter id are the
                        // parameters, encoded into the URL path.
                        xmlParams.put("UserID",baseAppConfig.getSysID());
                        xmlParams.put("ChapterID",pAudioId);
                        String requestInfo = AppConstants.App_AppComUrl + "Main/getCourseContext/"+CommFunClass.getHttpRequestXML(xmlParams);
                        URL url = new URL(requestInfo);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("POST");
                        conn.setReadTimeout(5000);
                        // The state codes match the usual ones: 1 with the body on a 200 reply, -4
                        // for any other status, -1 with no network, and -3 on an exception.
                        if (conn.getResponseCode() == 200) {
                            InputStream inStream = conn.getInputStream();
                            resultMessage = CommFunClass.getUTF8String(inStream);
                        } else {
                            resultState = -4;
                        }
                    } else {
                        resultState = -1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    resultState = -3;
                }
                Message msg = getPlayContexthandler.obtainMessage();
                msg.what = resultState;
                msg.obj = resultMessage;
                getPlayContexthandler.sendMessage(msg);
            }
        }.start();
    }

    private void downloadMp3(){
        new Thread(){
            @Override
            public void run() {
                try {
                    // Download is set from this background thread. A click that finds the file
                    // already being written gets only the warning from playMp3.
                    isPlaying = "Download";
                    URL url = new URL(pAudioURL);
                    URLConnection conn = url.openConnection();
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    // The download needs a positive Content-Length. Otherwise it aborts before any
                    // file is created.
                    if (conn.getContentLength() <= 0) {
                        throw new RuntimeException("无法获知音频文件大小 ");
                    }
                    if (is == null) {
                        throw new RuntimeException("音频流获取为空");
                    }
                    FileOutputStream fos = new FileOutputStream(pAudioPath);
                    // Data is copied through a 1 KB buffer and size counts the bytes written; a
                    // 300000-byte body needs at least 293 reads, 292 full ones and one of 992
                    // bytes.
                    byte[] buf = new byte[1024];
                    int ch = -1;
                    int size = 0;
                    while ( (ch = is.read(buf)) != -1) {
                        fos.write(buf, 0, ch);
                        size += ch;
                    }
                    is.close();
                    fos.close();
                    // A connection that ends early leaves a short file, which counts as broken.
                    if (size < conn.getContentLength()) {
                        throw new RuntimeException("音频文件没有下载完整");
                    }
                    // Resetting to "noPlay" makes playMp3 create a player and start the new file
                    // right away, on the main thread, as it changes views.
                    isPlaying = "noPlay";
                    runOnUiThread(new Runnable() {
                        public void run() {
                            playMp3();
                        }
                    });
                    Log.e("DOWNLOAD", "size:" + size);
                } catch (Exception e) {
                    Log.e("DOWNLOAD", "error:" + e.getMessage(), e);
                    // A broken download leaves no partial file, and the next click downloads again.
                    new File(pAudioPath).delete();
                    isPlaying = "noPlay";
                }
            }
        }.start();
    }



    /**
     * Static entry point that stores the chapter id under audioId and the show type under
     * showType, the two extras getPlayContext reads.
     */
    public  static void openPlayContext(Activity pContext,String pAudioId,String pShowType) {
        Intent intent = new Intent(pContext, PlayContextActivity.class);
        intent.putExtra("audioId", pAudioId);
        intent.putExtra("showType", pShowType);
        pContext.startActivity(intent);
    }


    /**
     * Permission text shared by the handler, onRequestPermissionsResult and updatePermissions; an
     * empty value hides the panel.
     */
    String getShowPermission = "";
    Handler setPermissionHandler =new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Boolean isGranted = false;
            Activity activity = (Activity)msg.obj;
            int permissionCode = msg.what;
            // The message code packs the result: odd means granted, and subtracting 1 gives the
            // request code. With a request code of 20, 21 means granted and 20 means denied.
            if (permissionCode % 2 == 0) {
                isGranted = false;
            } else {
                isGranted = true;
                permissionCode -= 1;
            }
            if (isGranted){
                // Once read is granted, write is requested through the same handler, so the two
                // are asked one after the other.
                if (permissionCode == REQUEST_PERMISSION) {
                    PermissionNewUtils.settingPermissionNew(activity, PermissionNewUtils.code_permission_WRITE_EXTERNAL_STORAGE, setPermissionHandler);
                }
            } else{
                if (permissionCode == REQUEST_PERMISSION) {
                    getShowPermission = "<strong>获取读取权限说明</strong>：朗读学习，需要读取标准音频文件。";
                } else if (permissionCode == PermissionNewUtils.code_permission_WRITE_EXTERNAL_STORAGE) {
                    getShowPermission = "<strong>获取存储权限说明</strong>：朗读学习，需要缓存标准音频文件。";
                }
                // On denial the panel is shown at once with the explanation; a denied code
                // matching neither keeps the previous text.
                LinearLayout layoutPermission = (LinearLayout)findViewById(R.id.layoutPermission);
                TextView tvShowPermission = (TextView)findViewById(R.id.tvShowMsg);
                layoutPermission.setVisibility(View.VISIBLE);
                tvShowPermission.setText(Html.fromHtml(getShowPermission));
            }
        }
    };


    //动态权限获取
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first permission and its first result are checked. Granting 20 chains the
        // request for 30; granting any other code clears the message.
        // An interrupted request delivers empty arrays; it counts as cancelled.
        if (grantResults.length == 0) return;
        String getPermission = permissions[0];
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == REQUEST_PERMISSION) {
                PermissionNewUtils.settingPermissionNew(this, PermissionNewUtils.code_permission_WRITE_EXTERNAL_STORAGE, setPermissionHandler);
            } else {
                getShowPermission = "";
            }
        } else {
            // A denial of any other permission leaves the text as it was.
            if (getPermission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)){
                getShowPermission = "<strong>读取音频权限未授权</strong>:"+"进入【我的】->【系统设置】->【权限设置】进行设置。";
            } else if (getPermission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                getShowPermission = "<strong>存储音频权限未授权</strong>:"+"进入【我的】->【系统设置】->【权限设置】进行设置。";
            }
        }
        // The panel is updated one second later on the main thread by updatePermissions.
        new Handler().postDelayed(updatePermissions,1 * 1000);
    }

    Runnable updatePermissions = new Runnable() {
        @Override
        public void run() {
            LinearLayout layoutPermission = (LinearLayout)findViewById(R.id.layoutPermission);
            TextView tvShowPermission = (TextView)findViewById(R.id.tvShowMsg);
            // Whether getShowPermission is empty decides whether the panel is hidden or shown with
            // the formatted text.
            if (CommFunClass.IsEmpty(getShowPermission)){
                layoutPermission.setVisibility(View.GONE);
            } else {
                layoutPermission.setVisibility(View.VISIBLE);
                tvShowPermission.setText(Html.fromHtml(getShowPermission));
            }
        }
    };
}
