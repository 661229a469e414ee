/*
 * Loads user avatar images over HTTP and downloads files from an OSS bucket or a plain URL,
 * reporting results back through Android Handlers. The avatar methods start getUrlToImage, whose
 * worker thread posts a Message with what 1 and the Bitmap, or what 0 and null. The Handler then
 * shows the image and caches it under a per-user file that the Read variant checks first. OSS
 * access goes through a lazily created singleton that builds one OSSService and one bucket, both
 * signing requests with tokenGenerator. Download methods send 1 on success and nothing on failure.
 */
package com.zaldevel.commhelper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.callback.GetFileCallback;
import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.model.TokenGenerator;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.util.OSSToolKit;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.baseclass.BaseConstantsFunClass;
import com.zaldevel.commutils.BitmapUtil;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.utils.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class OssHelper {

    static final String bucketName = "zhfile";
    static final String accessKey = "YOUR_ACCESS_KEY_ID";
    static final String secretKey = "YOUR_ACCESS_KEY_SECRET";

    /**
     * Computed once, when the class is initialised.
     */
    public static final String appRootDir = BaseConstantsFunClass.getOssRootDir();

    private static OssHelper service = null;
    private OSSService mOSSService;
    private OSSBucket bucket;

    public static OssHelper getOssHelper() {
        if (service == null) {
            service = new OssHelper();
        }
        return service;
    }

    /**
     * Builds the string to sign by joining method, md5, type and date with newlines, then appends
     * ossHeaders and resource with no separator before signing with the key pair.
     */
    private TokenGenerator tokenGenerator = new TokenGenerator() {
        @Override
        public String generateToken(String httpMethod, String md5, String type, String date,
                                    String ossHeaders, String resource) {
            String content = httpMethod + "\n" + md5 + "\n" + type + "\n" + date + "\n" + ossHeaders
                    + resource;
            return OSSToolKit.generateToken(accessKey, secretKey, content);
        }
    };

    //修改头像
    public static void getUserHeadIconEdit(final ImageView ivHeadIcon, String imageurl, String userid, String sex) {
        // The per-user cache path ends in ".jpg_". The Read variant looks up the same path, so all
        // three avatar methods must build it identically.
        final String imagePath = BitmapUtil.getFileDir(BaseApplication.SDcardCommDir, "ImageHead") + userid + ".jpg_";
        // An empty value or "男" shows the headman default, and any other value shows headwoman,
        // until the download finishes.
        if (CommFunClass.IsEmpty(sex) || sex.equals("男")) {
            ivHeadIcon.setImageResource(R.drawable.headman);
        } else {
            ivHeadIcon.setImageResource(R.drawable.headwoman);
        }
        // new Handler() binds to the caller's Looper, so these methods must run on a thread with a
        // Looper, and the image is set on that thread.
        getUrlToImage(imageurl, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    Bitmap btImage = (Bitmap) msg.obj;
                    ivHeadIcon.setImageBitmap(btImage);
                    BitmapUtil.saveBitmap(btImage, imagePath);
                }
            }
        });
    }

    //读取头像
    public static void getUserHeadIconRead(final ImageView ivHeadIcon, String imageurl, String userid, String sex) {
        // Same cache path as the Edit and Show variants.
        final String imagePath = BitmapUtil.getFileDir(BaseApplication.SDcardCommDir, "ImageHead") + userid + ".jpg_";
        File f = new File(imagePath);
        if (!f.exists()) {
            // The condition is inverted from the Edit variant but selects the same drawable for
            // each sex value.
            if (!CommFunClass.IsEmpty(sex) && !sex.equals("男")) {
                ivHeadIcon.setImageResource(R.drawable.headwoman);
            } else {
                ivHeadIcon.setImageResource(R.drawable.headman);
            }
            getUrlToImage(imageurl, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1) {
                        Bitmap btImage = (Bitmap) msg.obj;
                        ivHeadIcon.setImageBitmap(btImage);
                        BitmapUtil.saveBitmap(btImage, imagePath);
                    }
                }
            });
        } else {
            // inSampleSize 2 halves width and height, so a 200x200 cached file decodes to 100x100,
            // a quarter of the pixels.
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = 2;
            ivHeadIcon.setImageBitmap(BitmapFactory.decodeFile(imagePath, opts));
        }
    }

    //展示头像
    public static void getUserHeadIconShow(final ImageView ivHeadIcon, String imageurl, String userid, String sex) {
        // Always downloads, skipping the cache check and the default drawable, so the current
        // image stays in place on failure.
        final String imagePath = BitmapUtil.getFileDir(BaseApplication.SDcardCommDir, "ImageHead") + userid + ".jpg_";

        getUrlToImage(imageurl, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    Bitmap btImage = (Bitmap) msg.obj;
                    ivHeadIcon.setImageBitmap(btImage);
                    BitmapUtil.saveBitmap(btImage, imagePath);
                }
            }
        });
    }

    public static void getUrlToImage(final String strUrl, final Handler setHandler) {
        Thread task = new Thread() {
            public void run() {
                // Obtained before any work so that exactly one message is always sent, including
                // after an exception.
                Message msg = setHandler.obtainMessage();
                int iret = 0;
                Bitmap btImage = null;
                try {

                    // When the cached network state says offline, no request is made and the
                    // Handler receives what 0 with a null obj.
                    if (NetworkUtils.getCacheNetState()) {
                        URL url = new URL(strUrl);
                        HttpURLConnection connect = (HttpURLConnection) url.openConnection();
                        // Only the connect timeout is set, so a stalled read is bounded only by
                        // the connection's defaults.
                        connect.setConnectTimeout(5000);
                        connect.setRequestMethod("GET");
                        if (connect.getResponseCode() == 200) {
                            btImage = BitmapFactory.decodeStream(connect.getInputStream());
                            iret = 1;

                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                msg.what = iret;
                msg.obj = btImage;
                setHandler.sendMessage(msg);
            }
        };
        task.start();
    }

    public static void downloadFileOss(String ossFile, final String fileName, final Handler setHandler) {

        // Uses the shared singleton so its service and bucket are configured at most once.
        final OssHelper ossHelper = OssHelper.getOssHelper();
        ossHelper.getOSSService().getOssFile(ossHelper.getBucket(), ossFile)
                .downloadToInBackground(fileName, new GetFileCallback() {
            @Override
            public void onProgress(String key, int getByte, int total) {
                // Shows the running byte count on every progress callback.
                CommFunClass.ShowErrorInfo(getByte + "");
            }

            @Override
            public void onFailure(String key, OSSException ossException) {
                CommFunClass.ShowErrorInfo(ossException.getException().getMessage());
                // Deletes the partial target file so a failed download leaves no truncated file.
                // No message is sent to setHandler in this case.
                File file = new File(fileName);
                if (file.exists()) {
                    file.delete();
                }
            }

            @Override
            public void onSuccess(String key, String url) {
                setHandler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * Copies the body at urlPath into strpath in 1024-byte chunks on a new thread and sends an
     * empty message 1 only after both streams close.
     */
    public static void forumMp3(final String urlPath, final String strpath, final Handler setHandler) {

        Thread task = new Thread() {
            public void run() {
                try {
                    URL url = new URL(urlPath);
                    URLConnection urlconnection = url.openConnection();
                    urlconnection.connect();
                    InputStream instream = urlconnection.getInputStream();
                    int filesize = urlconnection.getContentLength();
                    // getContentLength returns -1 when the length is unknown, so such responses
                    // are rejected along with empty ones.
                    if (filesize <= 0) {
                        throw new RuntimeException("无法获知音频文件大小 ");
                    }
                    if (instream == null) {
                        throw new RuntimeException("音频流获取为空");
                    }

                    FileOutputStream fileout = new FileOutputStream(strpath);
                    byte[] buffer = new byte[1024];
                    int length = instream.read(buffer);
                    while (length != -1) {
                        fileout.write(buffer, 0, length);
                        length = instream.read(buffer);
                    }

                    fileout.close();
                    instream.close();
                    setHandler.sendEmptyMessage(1);
                } catch (Exception ex) {

                }
            }
        };
        task.start();
    }


    /**
     * Created and configured on first use, then reused: private ACL, fixed host and the shared
     * tokenGenerator. This relies on getOSSService for the underlying service.
     */
    public OSSBucket getBucket() {
        if (bucket == null) {
            bucket = getOSSService().getOssBucket(bucketName);
            bucket.setBucketACL(AccessControlList.PRIVATE);
            bucket.setBucketHostId("oss-cn-hangzhou.aliyuncs.com");
            bucket.setBucketTokenGen(tokenGenerator);
        }
        return bucket;
    }

    /**
     * Sets global defaults once, the same token generator, ACL and host as the bucket, plus 15 s
     * connect and socket timeouts and at most 50 connections.
     */
    public OSSService getOSSService() {
        if (mOSSService == null) {
            mOSSService = OSSServiceProvider.getService();
            mOSSService.setGlobalDefaultTokenGenerator(tokenGenerator);
            mOSSService.setGlobalDefaultACL(AccessControlList.PRIVATE);
            mOSSService.setGlobalDefaultHostId("oss-cn-hangzhou.aliyuncs.com");
            mOSSService.setApplicationContext(BaseApplication.getInstance());
            ClientConfiguration conf = new ClientConfiguration();
            conf.setConnectTimeout(15 * 1000); // 连接超时，15秒
            conf.setSocketTimeout(15 * 1000); // socket超时，15秒
            conf.setMaxConnections(50); // 最大连接数
            mOSSService.setClientConfiguration(conf);
        }
        return mOSSService;
    }


}
