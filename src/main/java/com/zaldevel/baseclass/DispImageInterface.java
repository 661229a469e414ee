/*
 * Callbacks for a photo flow: a taken, picked (several paths) or cropped photo succeeds, or the
 * flow fails with a message.
 */
package com.zaldevel.baseclass;

import java.util.List;

public interface DispImageInterface {
    void onTackPhotoSuccess(String path, int requestCode, int arg);

    void onPickPhotoSuccess(List<String> paths, int requestCode, int arg);

    void onCropPhotoSuccess(String path, int requestCode, int arg);

    void onPhotoFair(String msg, int requestCode);
}
