/* Stand-in for the Alibaba OSS Android SDK 1.x (not served by any registry): a bucket is a folder. */
package com.alibaba.sdk.android.oss.storage;

import com.alibaba.sdk.android.oss.callback.GetFileCallback;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** An object of a bucket: the file at the key's path in the bucket's folder. */
public class OSSFile {
    private final String key;
    private final File object;
    private String uploadPath;

    public OSSFile(OSSBucket bucket, String key) {
        this.key = key;
        this.object = new File(bucket.getFolder(), key);
    }

    /**
     * The content type is ignored in this stub, while the real SDK sends it as the stored object's
     * Content-Type.
     */
    public void setUploadFilePath(String path, String contentType) throws FileNotFoundException {
        if (!new File(path).isFile()) throw new FileNotFoundException(path);
        uploadPath = path;
    }

    public void enableUploadCheckMd5sum() {
    }

    public void uploadInBackground(final SaveCallback callback) {
        new Thread(() -> {
            try {
                copy(new File(uploadPath), object);
                int size = (int) object.length();
                // Progress comes once, at full size, after the whole copy, where the real SDK
                // reports it as the bytes go up.
                callback.onProgress(key, size, size);
                callback.onSuccess(key);
            } catch (IOException ex) {
                callback.onFailure(key, new OSSException(ex));
            }
        }).start();
    }

    public void downloadToInBackground(final String localPath, final GetFileCallback callback) {
        new Thread(() -> {
            try {
                if (!object.isFile()) throw new FileNotFoundException(key);
                copy(object, new File(localPath));
                int size = (int) object.length();
                callback.onProgress(key, size, size);
                callback.onSuccess(key, localPath);
            } catch (IOException ex) {
                callback.onFailure(key, new OSSException(ex));
            }
        }).start();
    }

    public void delete() throws OSSException {
        if (!object.delete()) throw new OSSException(new FileNotFoundException(key));
    }

    private static void copy(File from, File to) throws IOException {
        to.getAbsoluteFile().getParentFile().mkdirs();
        Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
