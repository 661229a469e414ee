/*
 * Plays one course audio clip. On create it asks for storage read access and then write access,
 * fetches the course title, remark and MP3 address on a background thread, and fills the views
 * from the XML reply through a handler. The play button downloads the MP3 into a local music
 * folder when the file is missing, and otherwise plays it. The string isPlaying holds the player
 * state ("noPlay", "Download", "Playing", "Pause"), which the button, the download thread and the
 * completion listener all read and write. While playing, a Timer refreshes the seek bar and
 * elapsed time each second, and a rotation animation spins the cover image.
 */
package ui.zuowen;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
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
 * Mp3播放界面
 */
public class PlayMp3Activity extends BaseActivity {

    private TextView tvBack;
    private MediaPlayer mediaPlayer;
    private Timer timer;
    private ImageView ivPlayMp3;
    /**
     * getPlayContext posts its result here with what set to 1, -1, -3 or -4, and obj holding the
     * reply text or null.
     */
    private Handler getPlayContexthandler = null;
    private ObjectAnimator mAnimator;//图片旋转动画
    /**
     * Starts the rotation on message 1, which playMp3 sends after playback has begun.
     */
    private Handler animatorHandler = null;
    private Button btnStudyPlay;
    private TextView tvTitle, tvRemark;
    /**
     * isPlaying is one of noPlay, Download, Playing or Pause. pAudioPath is the local MP3 file,
     * pAudioURL is the remote address from the course reply, and pShowType "1" hides the play
     * area.
     */
    private String isPlaying, pAudioId, pShowType, pAudioPath, pAudioURL;

    private SeekBar sbShowTime;
    private LinearLayout layoutPlay;
    private TextView tvLeftTime, tvRightTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The permission request is issued before super.onCreate, and its answer comes back
        // through setPermissionHandler and onRequestPermissionsResult.
        PermissionNewUtils.settingPermissionNew(this, PermissionNewUtils.code_permission_READ_EXTERNAL_STORAGE, setPermissionHandler);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zuowen_playmp3);
        initView();
        initClick();
        // initHandler must run before getPlayContext, because the background thread posts to
        // getPlayContexthandler and would find it null otherwise.
        initHandler();
        getPlayContext();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer and the player are null before the first play, and the player after
        // completion. The catch absorbs that case.
        try {
            if (timer != null) timer.cancel();
            mediaPlayer.release();
        } catch (Exception ex) {
        }
    }

    private void initView() {
        tvBack = (TextView) findViewById(R.id.tvBack);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        ivPlayMp3 = (ImageView) findViewById(R.id.ivPlayMp3);
        tvRemark = (TextView) findViewById(R.id.tvRemark);
        sbShowTime = (SeekBar) findViewById(R.id.sbShowTime);
        layoutPlay = (LinearLayout) findViewById(R.id.layoutPlay);
        btnStudyPlay = (Button) findViewById(R.id.btnStudyPlay);
        tvLeftTime = (TextView) findViewById(R.id.tvLeftTime);
        tvRightTime = (TextView) findViewById(R.id.tvRightTime);
    }

    private void initHandler() {
        getPlayContexthandler = new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerFail(boolean objIsNull) {
            }

            @Override
            public void mHandlerSuccess(Object msg, int statusType) {

                try {
                    XmlPlayContext mXmlPlayContext = new XmlPlayContext();
                    // getBytes uses the platform default charset, and XmlUtils fills the model's
                    // fields from the parsed stream.
                    ByteArrayInputStream bis = new ByteArrayInputStream(msg.toString().getBytes());
                    XmlUtils.streamText2Model(bis, mXmlPlayContext);

                    tvTitle.setText(mXmlPlayContext.Title);
                    // pAudioURL stays null until this reply arrives, and downloadMp3 reads it when
                    // the file is missing.
                    pAudioURL = mXmlPlayContext.MP3;
                    tvRemark.setText(mXmlPlayContext.Remark);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });
        animatorHandler = new Handler() {
            public void handleMessage(Message msg) {
                // Only what == 1 starts the animation; other messages are ignored.
                if (msg.what == 1) {
                    initAnimator();
                }
            }
        };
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

                // pAudioPath is set in getPlayContext during onCreate, so it holds a path before
                // any click can happen.
                File f = new File(pAudioPath);
                if (!f.exists()) {
                    CommFunClass.showLongToast("音频下载中,可能需要几分钟");
                    downloadMp3();
                } else {
                    playMp3();
                }
            }
        });
    }

    private void initAnimator() {
        // Each call builds a new animator on the same image, turning it from 0 to 360 degrees.
        mAnimator = ObjectAnimator.ofFloat(ivPlayMp3, "rotation", 0f, 360f);

        //在30s内旋转360度，并设置了无限循环。也可以开始后再设置
        mAnimator.setDuration(30000);
        mAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        mAnimator.setRepeatMode(ObjectAnimator.RESTART);

        //表示以均匀的速度改变
        LinearInterpolator interpolator = new LinearInterpolator();
        mAnimator.setInterpolator(interpolator);
        mAnimator.start();
    }

    /* 播放音乐 */
    private void playMp3() {

        // isPlaying is never null here, because getPlayContext sets it to noPlay at start.
        if (isPlaying.equals("Playing")) {
            isPlaying = "Pause";
            // Pausing keeps the player, timer and animator alive, so the timer keeps showing the
            // same paused position.
            mediaPlayer.pause();
            btnStudyPlay.setBackgroundResource(R.mipmap.play);
            mAnimator.pause();
        } else if (isPlaying.equals("Pause")) {
            isPlaying = "Playing";
            mediaPlayer.start();
            btnStudyPlay.setBackgroundResource(R.mipmap.pause);
            mAnimator.resume();
        } else if (isPlaying.equals("Download")) {
            CommFunClass.showLongToast("音频下载中,请等待下载完再播放");
        } else {
            // This branch runs on the first play and after completion, because onCompletion resets
            // isPlaying to "noPlay". Output goes through the media route in normal mode.
            final AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            mAudioManager.setSpeakerphoneOn(false);
            mAudioManager.setMode(AudioManager.MODE_NORMAL);
            mediaPlayer = new MediaPlayer();

            try {

                // prepare is synchronous, so the main thread waits until the local file has been
                // read.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(pAudioPath);
                mediaPlayer.prepare();
                mediaPlayer.start();
                // getDuration is in milliseconds. For 185000 ms totaltime is 185, shown as 3:5
                // because seconds are not zero-padded.
                int totaltime = mediaPlayer.getDuration() / 1000;
                tvRightTime.setText(totaltime / 60 + ":" + totaltime % 60);
                // updateSeekBar also installs the completion listener, so both are set up only
                // after start succeeded.
                updateSeekBar();
                setSeekBarChange();
                animatorHandler.sendEmptyMessage(1);
                // The state changes only after every step succeeds, so an IOException leaves it at
                // noPlay.
                isPlaying = "Playing";

            } catch (IOException e) {
                e.printStackTrace();
                // A file that does not play is dropped, so the next press downloads it again.
                mediaPlayer.release();
                mediaPlayer = null;
                new File(pAudioPath).delete();
            }

        }
    }

    private void setSeekBarChange() {
        sbShowTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek happens only when the user releases the thumb. Progress is in
                // milliseconds because setMax receives the duration in ms.
                seekTo(seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });
    }

    // 让播放器从指定位置开始播放
    public void seekTo(int msec) {
        // Completion releases the player and sets it to null; a seek after that has nothing to move.
        if (mediaPlayer != null) mediaPlayer.seekTo(msec);
    }

    /**
     * 定时刷新进度条和已播放时间
     */
    private void updateSeekBar() {
        btnStudyPlay.setBackgroundResource(R.mipmap.pause);
        // The duration is read once, and every tick reapplies it as the maximum.
        final int duration = mediaPlayer.getDuration();
        timer = new Timer();
        final TimerTask task = new TimerTask() {
            public void run() {
                // The position is read on the Timer thread and handed to the main thread as a
                // final copy.
                final int currentPosition = mediaPlayer.getCurrentPosition();
                runOnUiThread(new Runnable() {
                    public void run() {
                        sbShowTime.setMax(duration);
                        sbShowTime.setProgress(currentPosition);
                        int seconds = currentPosition / 1000;
                        // For example, 65000 ms gives 65 s, shown as 1:5.
                        tvLeftTime.setText(seconds / 60 + ":" + seconds % 60);
                    }
                });

            }
        };
        // The first refresh comes after 100 ms, then once per second. The task runs on the Timer's
        // own thread and changes the views on the main thread.
        timer.schedule(task, 100, 1000);

        // 当播放时间结束,停止播放器，并释放资源
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // With the player gone and the state at noPlay, the next press goes through
                // playMp3's last branch and builds a new player. The animator is paused here, and
                // the next play creates a new one.
                mediaPlayer.release();
                mediaPlayer = null;
                isPlaying = "noPlay";
                btnStudyPlay.setBackgroundResource(R.mipmap.play);
                mAnimator.pause();
                // Both are cancelled to stop the periodic refresh, and a later play creates a new
                // Timer.
                timer.cancel();
                task.cancel();
            }

        });
    }

    /* 获取课程信息 */
    private void getPlayContext() {

        // The state starts at noPlay so the first press reaches the branch that builds the player.
        isPlaying = "noPlay";
        pAudioId = getIntent().getStringExtra("audioId");
        pShowType = getIntent().getStringExtra("showType");//显示类型(为1时隐藏播放区域)

        GlobalApp.getGlobalApp();
        // The audio goes under GlobalApp.SDcardCommDir plus /Muisc, and mkdirs also creates any
        // missing parent folders.
        final String saveJpgPath = GlobalApp.SDcardCommDir + "/Muisc";
        File f = new File(saveJpgPath);
        if (!f.exists()) {
            f.mkdirs();
        }

        // For example, audioId 42 gives audio_kecheng_42.mp3 in that folder. Each course therefore
        // has one cached file, and an existing file skips the download.
        String saveFile = "audio_kecheng_" + pAudioId + ".mp3";
        pAudioPath = saveJpgPath + "/" + saveFile;

        // pShowType must be non-null because equals is called on it. With "1" the play area is
        // hidden, but the course text still loads.
        if (pShowType.equals("1")) {
            layoutPlay.setVisibility(View.GONE);

        }

        new Thread() {
            public void run() {
                // The return codes are 1 for success with reply text, -1 for no network, -4 for a
                // non-200 status and -3 for any exception. obj stays null unless the code is 1.
                int iRetValue = -1;
                String responseMessage = null;
                try {
                    if (NetworkUtils.getCacheNetState()) {
                        BaseAppConfig mBaseAppConfig = BaseApplication.getInstance().GetBaseAppConfig();

                        Map<String, String> keyValue = new HashMap<String, String>();
                        keyValue.put("UserID", mBaseAppConfig.getSysID());
                        keyValue.put("ChapterID", pAudioId);

                        // The parameters are encoded by getHttpRequestXML into the URL path, not
                        // written to the POST body.
                        String getApiUrl = AppConstants.App_AppComUrl + "Main/getCourseMp3/" + CommFunClass.getHttpRequestXML(keyValue);

                        HttpURLConnection conn = (HttpURLConnection) new URL(getApiUrl).openConnection();
                        conn.setRequestMethod("POST");
                        // Only a read timeout is set; connecting uses the default timeout.
                        conn.setReadTimeout(5000);
                        if (conn.getResponseCode() == 200) {
                            responseMessage = CommFunClass.getUTF8String(conn.getInputStream());
                            iRetValue = 1;
                        } else {
                            iRetValue = -4;
                        }

                    } else {
                        iRetValue = -1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    iRetValue = -3;
                }
                // The message is sent for every outcome, so the handler sees failures as well as
                // success.
                Message message = getPlayContexthandler.obtainMessage();
                message.what = iRetValue;
                message.obj = responseMessage;
                getPlayContexthandler.sendMessage(message);
            }
        }.start();

    }

    private void downloadMp3() {
        new Thread() {
            @Override
            public void run() {
                try {
                    // Once the output file exists, further presses reach playMp3, whose Download
                    // branch only shows a toast.
                    isPlaying = "Download";
                    URL url = new URL(pAudioURL);
                    URLConnection conn = url.openConnection();
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    // A missing or non-positive Content-Length aborts before any file is written.
                    if (conn.getContentLength() <= 0) {
                        throw new RuntimeException("无法获知音频文件大小 ");
                    } else {

                        if (is == null) {
                            throw new RuntimeException("音频流获取为空");
                        }

                        FileOutputStream fos = new FileOutputStream(pAudioPath);
                        // The stream is copied in 1024-byte chunks, and the bytes are counted for
                        // comparison with the announced length.
                        byte buf[] = new byte[1024];
                        int numread;
                        int numsum = 0;
                        while ((numread = is.read(buf)) != -1) {
                            fos.write(buf, 0, numread);
                            numsum += numread;
                        }
                        is.close();
                        fos.close();
                        // A connection that ends early leaves a short file, which counts as broken.
                        if (numsum < conn.getContentLength()) {
                            throw new RuntimeException("音频文件没有下载完整");
                        }
                        // This must return to "noPlay" before playMp3, otherwise playMp3 would hit
                        // the "Download" branch and only show the toast. playMp3 changes views, so
                        // it runs on the main thread.
                        isPlaying = "noPlay";
                        runOnUiThread(new Runnable() {
                            public void run() {
                                playMp3();
                            }
                        });
                        // Logs the byte count of a completed download.
                        Log.e("DOWNLOAD", "size:" + numsum);
                    }

                } catch (Exception ex) {
                    Log.e("DOWNLOAD", "error:" + ex.getMessage(), ex);
                    // A broken download leaves no partial file, and the next press downloads again.
                    new File(pAudioPath).delete();
                    isPlaying = "noPlay";
                }
            }
        }.start();
    }

    /**
     * 打开
     **/
    public static void openPlayContext(Activity pContext, String pAudioId, String pShowType) {
        // Both extras are read in getPlayContext, which calls equals on showType, so callers must
        // pass a non-null value.
        Intent startIntent = new Intent(pContext, PlayMp3Activity.class);
        startIntent.putExtra("audioId", pAudioId);
        startIntent.putExtra("showType", pShowType);
        pContext.startActivity(startIntent);
    }

    ///////////////***************动态获权限**************
    String getShowPermission = "";//权限提示
    /**
     * Decodes msg.what: an odd value means granted, with a permission code one lower, and an even
     * value means denied, with that code itself. For example, what 3 gives granted code 2, and
     * what 2 gives denied code 2.
     */
    Handler setPermissionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Activity mActivity = (Activity) msg.obj;
            Boolean isGranted = false;
            int permissionCode = 0;
            if (msg.what % 2 == 0) {
                isGranted = false;
                permissionCode = msg.what;
            } else {
                isGranted = true;
                permissionCode = msg.what - 1;
            }

            if (isGranted) {
                // A granted read request chains to the write request, so the two are asked one
                // after the other.
                if (permissionCode == PermissionNewUtils.code_permission_READ_EXTERNAL_STORAGE) {
                    PermissionNewUtils.settingPermissionNew(mActivity, PermissionNewUtils.code_permission_WRITE_EXTERNAL_STORAGE, setPermissionHandler);
                }
            } else {
                if (permissionCode == PermissionNewUtils.code_permission_READ_EXTERNAL_STORAGE) {
                    getShowPermission = "<strong>获取读取权限说明</strong>：朗读学习，需要读取标准音频文件。";
                } else if (permissionCode == PermissionNewUtils.code_permission_WRITE_EXTERNAL_STORAGE) {
                    getShowPermission = "<strong>获取存储权限说明</strong>：朗读学习，需要缓存标准音频文件。";
                }

                // A denial shows the prompt panel at once, with the explanation for that
                // permission rendered as HTML.
                LinearLayout ll_PermissionPrompt = (LinearLayout) findViewById(R.id.layoutPermission);
                TextView tvShowMsg = (TextView) findViewById(R.id.tvShowMsg);
                ll_PermissionPrompt.setVisibility(View.VISIBLE);
                tvShowMsg.setText(Html.fromHtml(getShowPermission));
            }
        }
    };

    /**
     * Applies getShowPermission to the prompt panel: an empty text hides it, and any other text is
     * shown as HTML.
     */
    Runnable updatePermissions = new Runnable() {
        @Override
        public void run() {
            LinearLayout ll_PermissionPrompt = (LinearLayout) findViewById(R.id.layoutPermission);
            TextView tvShowMsg = (TextView) findViewById(R.id.tvShowMsg);
            if (CommFunClass.IsEmpty(getShowPermission)) {
                ll_PermissionPrompt.setVisibility(View.GONE);
            } else {
                ll_PermissionPrompt.setVisibility(View.VISIBLE);
                tvShowMsg.setText(Html.fromHtml(getShowPermission));
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //ActivityCompat.requestPermissions回调的方法
        // An interrupted request delivers empty arrays; it counts as cancelled.
        if (grantResults.length == 0) return;
        // Only the first permission name and the first result are examined.
        String strPerName = permissions[0];


        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) { // Permission Granted
            if (requestCode == PermissionNewUtils.code_permission_READ_EXTERNAL_STORAGE) {
                PermissionNewUtils.settingPermissionNew(PlayMp3Activity.this, PermissionNewUtils.code_permission_WRITE_EXTERNAL_STORAGE, setPermissionHandler);
            } else {
                // Clearing the text makes updatePermissions hide the prompt panel.
                getShowPermission = "";
            }
        } else if (strPerName.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            getShowPermission = "<strong>读取音频权限未授权</strong>:进入【我的】->【系统设置】->【权限设置】进行设置。";
        } else if (strPerName.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            getShowPermission = "<strong>存储音频权限未授权</strong>:进入【我的】->【系统设置】->【权限设置】进行设置。";
        }

        // The panel update runs one second later through a Handler created on the thread that
        // receives this callback.
        Handler handler = new Handler();
        handler.postDelayed(updatePermissions, 1000);//一秒后执行Runnable中的run方法
    }
}
