package com.zaldevel.pluginclass;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file on the caller's thread. The services poll the progress through
 * setOnDownloadListener, which answers at once with the bytes written, the total size (0 while
 * unknown, negative after an error) and the target file.
 */
public class DownloadUtil {
    /** Told the progress: downSize of totalSize bytes are in f; totalSize below 0 means the download failed. */
    public interface IOnDownloadListener {
        void updateNotification(int downSize, int totalSize, File f);
    }

    private volatile int downSize = 0;
    private volatile int totalSize = 0;
    private volatile File file;

    public File downloadFile(String url, String dir, String name) {
        try {
            new File(dir).mkdirs();
            file = new File(dir, name);
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK || conn.getContentLength() <= 0) {
                throw new IllegalStateException("download failed: " + conn.getResponseCode());
            }
            totalSize = conn.getContentLength();
            try (InputStream in = conn.getInputStream(); FileOutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                int read;
                while ((read = in.read(buf)) != -1) {
                    out.write(buf, 0, read);
                    downSize += read;
                }
            }
            return file;
        } catch (Exception ex) {
            totalSize = -1;
            return null;
        }
    }

    public void setOnDownloadListener(IOnDownloadListener listener) {
        listener.updateNotification(downSize, totalSize, file);
    }

    /** Opens the package installer for a downloaded apk, through the app's FileProvider from Android 7. */
    public void installApk(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
