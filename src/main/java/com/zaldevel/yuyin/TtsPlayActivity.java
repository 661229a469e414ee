/*
 * Serves as an abstract base activity with two jobs: online speech synthesis and looping
 * background music. onCreate reads the speech credentials from manifest meta-data, which
 * subclasses need before calling initialTts. Music follows the lifecycle: each onResume plays the
 * file named by musicId and downloads it first if it is not on local storage. onPause pauses it,
 * and onDestroy stops it and releases the synthesizer. musicId and the player are static, so every
 * instance of every subclass shares them.
 */
package com.zaldevel.yuyin;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.baidu.tts.auth.AuthInfo;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;
import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commhelper.OssHelper;
import com.zaldevel.commutils.BitmapUtil;
import com.zaldevel.commutils.CommFunClass;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class TtsPlayActivity extends BaseActivity {
    /**
     * 百度语音的鉴权信息，从meta-data中读取
     */
    protected String appId;
    protected String appKey;
    protected String secretKey;
    public SpeechSynthesizer mSpeechSynthesizer;
    /**
     * Shared by all instances. "0" turns music off. Any other value names "<musicId>.mp3" under
     * the "Muisc" folder, both locally and in remote storage.
     */
    public static String musicId = "0";
    /**
     * Static, so one player serves every activity. startMusic releases the old one before it makes
     * a new one.
     */
    private static  MediaPlayer music;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 读取鉴权配置
        initialEnv();
    }
    @Override
    protected void onDestroy() {
        // Setting the field to null after release stops later calls in this activity from using a
        // released synthesizer.
        if (mSpeechSynthesizer != null) {
            mSpeechSynthesizer.stop();
            mSpeechSynthesizer.release();
            mSpeechSynthesizer = null;
        }
        if (music != null)
            music.stop();
        super.onDestroy();
    }

    @Override
    protected  void onPause(){
        super.onPause();
        if(music!=null)
            music.pause();
    }


    @Override
    protected void onResume(){
        super.onResume();
        // startMusic builds a new player each time, so every resume plays the track again from the
        // beginning.
        playMusic();
    }

    private void playMusic() {
        if(!musicId.equals("0")){
            String musicPath= BitmapUtil.getFilePath(BaseApplication.SDcardCommDir,"Muisc",musicId+".mp3");
            File filepath=new File(musicPath);
            if(filepath.exists()){
                startMusic(musicPath);
            }else {
                // The Handler is created during onResume on the main thread and uses that thread's
                // looper. Any message it gets, whatever its what, tries to start playback from
                // musicPath.
                Handler handler=new Handler(){
                    @Override
                    public void handleMessage(Message msg){
                        try {
                            startMusic(musicPath);
                        }catch (Exception ex){

                        }
                    }
                };
                //不存在音频文件,则进行下载
                OssHelper.downloadFileOss(OssHelper.appRootDir+"/Muisc/"+musicId+".mp3",musicPath,handler);
            }
        }
    }

    private void startMusic(String musicPath) {
        // prepare runs synchronously. A failure at any step is swallowed, leaving music set but
        // not playing. The player of an earlier resume is let go first.
        if (music != null) music.release();
        music=new MediaPlayer();
        music.setVolume(0.3f,0.3f);
        try {
            music.setDataSource(musicPath);
            music.prepare();
            music.setLooping(true);
            music.start();
        }catch (Exception ex){

        }
    }

    /**
     * The listener and credentials are set before auth and initTts. A failed auth is only logged,
     * and initTts(ONLINE) still runs. Pitch is always "5", while speaker, volume and speed come
     * from the caller as strings.
     */
    public void initialTts(String speakerId, String speed, String volume,SpeechSynthesizerListener speechlistener) {
        //获取语音合成对象实例
        mSpeechSynthesizer = SpeechSynthesizer.getInstance();
        //设置上下文
        mSpeechSynthesizer.setContext(this);
        //设置语音合成状态监听器
        mSpeechSynthesizer.setSpeechSynthesizerListener(speechlistener);
        //设置在线语音合成授权，需要填入从百度语音官网申请的APP_ID,API_KEY,SECRET_KEY
        mSpeechSynthesizer.setAppId(appId);
        mSpeechSynthesizer.setApiKey(appKey,secretKey);
        //设置语音发音人，可以更换
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, speakerId);
        //设置播放的声音的大小，可以更换
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_VOLUME, volume);
        //设置合成的语音的语速，可以更换
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, speed);
        //设置合成的语音的语调，可以更换
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_PITCH, "5");
        // 授权检测接口

        AuthInfo authInfo = mSpeechSynthesizer.auth(TtsMode.ONLINE);

        //TtsMode.ONLINE 纯在线
        if (authInfo.isSuccess()) {
            CommFunClass.ShowErrorInfo("auth success");
        } else {
            String errorMsg = authInfo.getTtsError().getDetailMessage();
            CommFunClass.ShowErrorInfo("auth failed errorMsg=" + errorMsg);
        }

        //初始化tts 这里只是在线
        mSpeechSynthesizer.initTts(TtsMode.ONLINE);
    }

    private void initialEnv() {
        try {
            // Missing keys fall back to "". If any lookup throws, the three fields keep their
            // earlier values, which are null on first creation.
            ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            appId = bundle.getString("com.baidu.speech.APP_ID", "");
            appKey = bundle.getString("com.baidu.speech.API_KEY", "");
            secretKey = bundle.getString("com.baidu.speech.SECRET_KEY", "");
        } catch (Exception ex) {

        }
    }
    /**
     * 将assets中的文件拷贝到SD卡中
     *
     * @param isCover 是否覆盖已存在的目标文件
     * @param source
     * @param dest
     */
    private void copyFromAssetsToSdcard(boolean isCover, String source, String dest) {
        File file = new File(dest);
        // The copy runs only when overwriting is requested or the destination does not exist yet.
        if (isCover || !file.exists()) {
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                is = getResources().getAssets().open(source);
                fos = new FileOutputStream(dest);
                byte[] buffer = new byte[1024];
                int size = 0;
                // The loop ends when read returns -1 at end of stream. Each chunk writes only the
                // bytes actually read, so the last partial buffer adds no extra bytes.
                while ((size = is.read(buffer, 0, 1024)) >= 0) {
                    fos.write(buffer, 0, size);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Both streams are closed in finally, each in its own try, so a failed output
                // close still lets the input stream close. IO errors are printed and not rethrown.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
