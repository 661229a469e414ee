package com.zaldevel.commutils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片与文件路径
 */
public class BitmapUtil {

    /** base/sub/ with the folder created; callers append a file name. */
    public static String getFileDir(String base, String sub) {
        File dir = new File(base, sub);
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }

    public static String getFilePath(String base, String sub, String name) {
        return getFileDir(base, sub) + name;
    }

    /** A new, unique .jpg path for a photo or crop output. */
    public static String getImageBeginPath(String base, String sub) {
        return getFileDir(base, sub) + "IMG_" + System.currentTimeMillis() + ".jpg";
    }

    public static void saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null) return;
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception ex) {
            CommFunClass.ShowErrorInfo(ex.getMessage());
        }
    }

    /** Shrinks the image in place to at most 1024 px a side, JPEG quality 70, before an upload. */
    public static void zipUploadImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 1024) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) return;
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
        } catch (Exception ex) {
            CommFunClass.ShowErrorInfo(ex.getMessage());
        }
    }
}
