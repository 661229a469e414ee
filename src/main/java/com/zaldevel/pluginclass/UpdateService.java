/*
 * Downloads app packages in the background as a started service and hands each finished file to
 * DownloadUtil.installApk. onStartCommand reads AppName, DownUrl and DownID and refuses a URL
 * already in map_downloadtask. Otherwise it registers a DownloadTask and starts a MyRunnable
 * thread that saves the file as AppName plus .apk. A MyTimerTask on the shared timer installs a
 * listener whose size reports become MyHandler messages. The handler updates the notification,
 * shows the result as a toast, installs the package on success and stops the service when no task
 * remains.
 */
package com.zaldevel.pluginclass;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.utils.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class UpdateService extends Service {
    /**
     * The field initializer captures the service itself, later used as the context for installApk.
     */
    private Context mContext = this;

    protected NotificationManager mNotificationManager;
    protected Timer mTimer;
    /**
     * Keyed by URL; holds each download from request until completion or failure, so it serves
     * both as the duplicate check and as the stop condition.
     */
    protected Map<String, DownloadTask> map_downloadtask;// 下载队列
    /**
     * Set from the latest start request and overwritten by the next.
     */
    private String AppName, DownUrl, DownID;

    /**
     * Message codes: DOWN_LOADING has the percent in arg1, the notification id in arg2 and the
     * notification in obj; DOWN_COMPLETE carries the file; DOWN_ERR carries the task.
     */
    private final int DOWN_LOADING = 0;
    private final int DOWN_COMPLETE = 1;
    private final int DOWN_ERR = 2;
    /**
     * Milliseconds between timer ticks.
     */
    private final int TIMER_PERIOD = 1500;

    @Override
    public void onCreate() {
        super.onCreate();
        mTimer = new Timer();
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        map_downloadtask = new HashMap<String, DownloadTask>();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart of the service brings no intent, and so no download to start.
        if (intent == null) return super.onStartCommand(intent, flags, startId);
        AppName = intent.getExtras().getString("AppName");
        DownUrl = intent.getExtras().getString("DownUrl");
        DownID = intent.getExtras().getString("DownID");

        // Built before the duplicate check, so a refused request still builds a notification that
        // is never posted.
        Notification notification = new NotificationClass(this, AppName + this.getString(R.string.ver_downloading));
        notification.contentView.setTextViewText(R.id.tvDownloadInfo, AppName);

        // A repeat URL only gets a toast; no second thread or task is created.
        if (map_downloadtask.containsKey(DownUrl)) {
            CommFunClass.showShortToast(BaseApplication.getInstance(), this.getString(R.string.ver_existtask));
        } else {
            DownloadTask mDownTask = new DownloadTask();
            mDownTask.setUrl(DownUrl);
            // DownID must parse as an int because it is the notification id that keeps each task's
            // entry separate.
            mDownTask.setNotifyID(Integer.parseInt(DownID));
            mDownTask.setNotification(notification);
            // Registered before the thread starts, so a quick repeat request already counts as a
            // duplicate.
            map_downloadtask.put(DownUrl, mDownTask); // 加入Map列表
            MyRunnable mRunnable = new MyRunnable(mDownTask);
            new Thread(mRunnable).start();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * One download per thread. It is constructed in onStartCommand on the main thread, so the
     * no-argument Handler inside MyHandler binds to the main looper.
     */
    class MyRunnable implements Runnable {
        private Handler mHandler;
        private TimerTask mTimerTask;
        private DownloadUtil mDownUtil;// 下载文件工具
        private DownloadTask mDownTask;// 下载任务

        // Taken when the task is made; a later start changes the service's fields.
        private String mSaveName = AppName + ".apk";

        public MyRunnable(DownloadTask mTask) {
            mDownUtil = new DownloadUtil();
            mDownTask = mTask;
            mHandler = new MyHandler(mDownUtil);
            mTimerTask = new MyTimerTask(mDownUtil, mHandler, mDownTask);
        }

        @Override
        public void run() {
            // 每隔一段时间获取下载进度，更新通知栏
            mTimer.schedule(mTimerTask, 0, TIMER_PERIOD);
            // The timer is scheduled before the download call, with zero delay, so the listener is
            // installed as early as possible.
            mDownUtil.downloadFile(mDownTask.getUrl(), BaseApplication.SDcardCommDir + "/download/", mSaveName);
        }
    }

    /**
     * Each tick only re-registers the listener; the listener callbacks send the messages.
     */
    class MyTimerTask extends TimerTask {
        private DownloadUtil mDownUtil;// 下载文件工具
        private Handler mHandler;// 发送消息Handler
        private DownloadTask mDownTask;// 下载任务
        private DownloadUtil.IOnDownloadListener mListener;// 监听下载文件过程

        public MyTimerTask(DownloadUtil downloadUtil, Handler handler, DownloadTask downtask) {
            mHandler = handler;
            mDownUtil = downloadUtil;
            mDownTask = downtask;

            // 监听下载文件过程，获取信息
            mListener = new DownloadUtil.IOnDownloadListener() {
                @Override
                public void updateNotification(int downSize, int totalSize, File f) {
                    // 发送下载进度消息
                    if (totalSize > 0) {
                        // Widened to long so the product cannot overflow: 1,024 of 4,096 gives
                        // 102,400 / 4,096 = 25, and larger files stay correct past the int range.
                        int percent = (int) ((long) downSize * 100 / totalSize);
                        mHandler.obtainMessage(DOWN_LOADING, percent, mDownTask.getNotifyID(), mDownTask.getNotification()).sendToTarget();
                    } else {
                        // A zero total shows 0%; a negative total is the error case, which cancels
                        // the timer task and posts DOWN_ERR.
                        if (totalSize == 0) {
                            mHandler.obtainMessage(DOWN_LOADING, 0, mDownTask.getNotifyID(), mDownTask.getNotification()).sendToTarget();
                        } else {
                            // 说明下载过程中，有异常发生
                            MyTimerTask.this.cancel();
                            mHandler.obtainMessage(DOWN_ERR, mDownTask).sendToTarget();
                        }
                    }

                    // 下载完毕（判断文件时候下载完毕，总大小==已有大小）
                    if (totalSize > 0 && f != null && totalSize == (int) f.length()) {
                        // 取消定时器
                        MyTimerTask.this.cancel();

                        // 发送安装消息
                        mHandler.obtainMessage(DOWN_COMPLETE, f).sendToTarget();

                        // 从下载队列中移除，表明下载完成
                        map_downloadtask.remove(mDownTask.getUrl());
                    }
                }
            };
        }

        @Override
        public void run() {
            mDownUtil.setOnDownloadListener(mListener);
        }
    }

    /**
     * Keeps the DownloadUtil so the completion case can start the install.
     */
    class MyHandler extends Handler {
        private DownloadUtil mDownUtil;

        public MyHandler(DownloadUtil downloadUtil) {
            mDownUtil = downloadUtil;
        }

        @SuppressWarnings("unused")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Draws arg1 out of 100 on the bar and as text, then posts under id arg2 to
                // replace the earlier notification.
                case DOWN_LOADING:
                    ((Notification) msg.obj).contentView.setProgressBar(R.id.pbBar, 100, msg.arg1, false); // 更新进度条
                    ((Notification) msg.obj).contentView.setTextViewText(R.id.tvScale, getString(R.string.ver_downbutton) + msg.arg1 + "%");
                    mNotificationManager.notify(msg.arg2, (Notification) msg.obj); // 显示下载Notification
                    break;
                case DOWN_ERR:
                    // Clears pending progress updates so none redraws the notification after the
                    // failure.
                    removeMessages(DOWN_LOADING);
                    // 从下载队列中移除
                    map_downloadtask.remove(((DownloadTask) msg.obj).getUrl());
                    // 提示下载失败
                    CommFunClass.showShortToast(BaseApplication.getInstance(), getString(R.string.ver_downerror));
                    stopService();
                    break;
                case DOWN_COMPLETE:
                    // Purges queued progress updates before installing; the listener has already
                    // taken the task out of the map.
                    removeMessages(DOWN_LOADING);
                    CommFunClass.showShortToast(BaseApplication.getInstance(), getString(R.string.ver_downsuccess));
                    // Installs the file carried by the message, the one whose length matched the
                    // reported total size.
                    mDownUtil.installApk(mContext, (File) msg.obj);
                    stopService();
                    break;
            }
        }

        /**
         * 停止服务
         */
        private void stopService() {
            // 下载队列为空时销毁Service
            if (map_downloadtask.isEmpty()) {
                // -1 is what the no-argument stopSelf passes; the service only stops once no
                // download remains in the map.
                stopSelf(-1);
            }
        }
    }
}
