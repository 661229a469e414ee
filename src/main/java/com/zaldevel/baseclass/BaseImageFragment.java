/*
 * Fragment counterpart of the activity photo base. It offers the same camera, album and crop flow,
 * the same request codes 10001, 20001 and 30001, and the same four overridable hooks. It differs
 * in that dialogs, the content resolver and FileProvider use getActivity(), and preferences use
 * the application context. SelectPhoto stores arg for later results. onActivityResult sorts
 * results by code range, and onDestroy deletes the camera files it collected.
 */
package com.zaldevel.baseclass;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.zaldevel.commutils.BitmapUtil;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.SerializableList;
import com.zaldevel.imageloader.ImageLoaderActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BaseImageFragment extends BaseFragment implements DispImageInterface {

    /**
     * Computed when the fragment object is built, so BaseApplication must already have its
     * instance by then. The authority must match a declared FileProvider.
     */
    String strPackageName = BaseApplication.getInstance().getApplicationContext().getPackageName();
    //兼容N以上版本改用FileProvider
    String FILE_CONTENT_FILEPROVIDER = strPackageName + ".fileprovider";

    String saveUriPath = "";   //裁剪模块固定临时存储的图片路径
    /**
     * Overwritten by each SelectPhoto call, so every result carries the arg of the most recent
     * request.
     */
    int arg = 0;                // ** 单元 的唯一标识
    //存储拍照的图片路径
    List<String> ImagePathList = new ArrayList<String>();

    /**
     * 调用相机或相册
     *
     * @param maxPhotoNum 相册中最大允许选中的照片数量
     * @param pArg        单元的唯一标识
     */
    public void SelectPhoto(final int maxPhotoNum,int pArg) {
        arg = pArg;
        String[] numArrays = {"拍照", "从相册中选择"};
        // Uses getActivity(), so SelectPhoto must be called only while the fragment is attached.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("选择照片").setItems(numArrays, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:     //“拍照”
                        try {
                            // The path is saved under TackPath in the application-context default
                            // preferences, which is the same store the activity base uses, so both
                            // share one pending camera path.
                            String getPhotoPath = BitmapUtil.getImageBeginPath(BaseApplication.SDcardCommDir, "Tack");
                            Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            //Android N（API 24）以下直接使用文件Uri，以上通过MediaStore获取Uri
                            if (Build.VERSION.SDK_INT < 24) {
                                imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(getPhotoPath)));
                                imageCaptureIntent.putExtra("return-data", false);
                                startActivityForResult(imageCaptureIntent, 10001);
                            } else {
                                ContentValues values = new ContentValues(1);
                                values.put(MediaStore.Images.Media.DATA, getPhotoPath);
                                Uri uri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                                imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                // Started from the fragment, so the result comes back to this
                                // fragment's onActivityResult; all three codes stay below 65536,
                                // the limit the support library sets on fragment request codes.
                                startActivityForResult(imageCaptureIntent, 10001);
                            }
                            //将参数缓存
                            PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance()).edit()
                                    .putString("TackPath", getPhotoPath).commit();
                        } catch (Exception ex) {
                            CommFunClass.ShowErrorInfo(ex.getMessage());
                        }
                        break;
                    case 1:     //"从相册中选择"
                        try {
                            Intent intent = new Intent();
                            intent.setClass(BaseApplication.getInstance(), ImageLoaderActivity.class);
                            intent.putExtra("MaxPhotoNum", maxPhotoNum);
                            // The picker is expected to return its selection as a SerializableList
                            // under urlList; MaxPhotoNum caps how many it allows.
                            startActivityForResult(intent, 20001);
                        } catch (Exception ex) {
                            CommFunClass.ShowErrorInfo(ex.getMessage());
                        }
                        break;
                }
            }
        }).show();

    }




    /**
     * 裁剪图片
     * @param imgPath    待裁剪图片路径
     * @param aspectX    裁剪宽比例
     * @param aspectY    裁剪高比例
     * @param outputX    裁剪后输出宽度
     * @param outputY    裁剪后输出高度
     * @param savePath   图片裁剪的保存路径
     */
    public void CropPhoto(String imgPath, int aspectX, int aspectY,int outputX, int outputY, String savePath) {
        try {
            // The crop result holds no path, so this field is what onActivityResult reports once
            // the crop finishes.
            saveUriPath = savePath;
            Intent intent = new Intent("com.android.camera.action.CROP");
            Uri sourceUri = null;
            Uri saveUri = null;
            //Android N（API 24）以上源图片通过FileProvider授权读取
            if (Build.VERSION.SDK_INT < 24) {
                sourceUri = Uri.fromFile(new File(imgPath));
                saveUri = Uri.fromFile(new File(savePath));
            } else {
                // Grants the crop app read access to the FileProvider Uri of the source image; the
                // output is still a plain file Uri.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                sourceUri = FileProvider.getUriForFile(getActivity(), FILE_CONTENT_FILEPROVIDER, new File(imgPath));
                saveUri = Uri.fromFile(new File(savePath));
            }
            intent.setDataAndType(sourceUri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", aspectX);
            intent.putExtra("aspectY", aspectY);
            intent.putExtra("outputX", outputX);
            intent.putExtra("outputY", outputY);
            //是否保留比例
            intent.putExtra("scale", true);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, saveUri);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("noFaceDetection", true); // no face detection
            startActivityForResult(intent, 30001);
        } catch (Exception ex) {
            CommFunClass.ShowErrorInfo(ex.getMessage());
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; cancelled or failed results reach no hook.
        if (resultCode == Activity.RESULT_OK) {
            try {
                // Codes are matched by exclusive ranges: 10001 lands here, 20001 in the album
                // branch and 30001 in the crop branch, while a code of exactly 10000, 20000 or
                // 30000 falls through to super.
                if (requestCode > 10000 && requestCode < 20000) {
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance());
                    String strImage = pref.getString("TackPath", "");
                    // Only camera paths are tracked, and they are deleted in onDestroy.
                    ImagePathList.add(strImage);
                    onTackPhotoSuccess(strImage, requestCode,arg);
                } else if (requestCode > 20000 && requestCode < 30000) {
                    // A null result Intent is ignored without a callback; a missing urlList throws
                    // and reaches onPhotoFair.
                    if (null != data) {
                        //回调选择照相传的值
                        SerializableList serializableList = (SerializableList) data.getSerializableExtra("urlList");
                        List<String> selectPaths = serializableList.getList();
                        onPickPhotoSuccess(selectPaths, requestCode,arg);
                    }
                } else if (requestCode > 30000 && requestCode < 40000) {
                    //裁剪后的图片直接保存在设置的路径中
                    onCropPhotoSuccess(saveUriPath,requestCode,arg);
                    // Reset after the callback so the next crop cannot report an earlier path.
                    saveUriPath = "";
                } else {
                    super.onActivityResult(requestCode, resultCode, data);
                }
            } catch (Exception ex) {
                // Catches failures in both the result parsing and the subclass hooks, and reports
                // them with the request code.
                onPhotoFair(ex.getMessage(),requestCode);
            }
        }
    }


    @Override
    public void onDestroy() {
        //程序关闭删除图片
        if (ImagePathList != null) {
            // Removes each recorded camera file that still exists, then clears the list before the
            // base destroy runs.
            for (int i = 0; i < ImagePathList.size(); i++) {
                File file = new File(ImagePathList.get(i));
                if (file.exists()) {
                    file.delete();
                }
            }
            ImagePathList.clear();
        }
        super.onDestroy();
    }



    //********************************未必复写的事件************************************************

    /**
     * 回调裁剪后的图片
     * @param getImage             图片地址
     * @param requestCode          请求码
     * @param arg                  单元的唯一标识
     */
    @Override
    public void onCropPhotoSuccess(String getImage, int requestCode, int arg) { }


    /**
     * 图片处理异常
     * @param exMessage   异常消息
     * @param requestCode 请求码
     */
    @Override
    public  void onPhotoFair(String exMessage, int requestCode) { }

    /**
     * 返回回调选中的相册列表数据
     * @param getImageList         选中的相册列表集合
     * @param requestCode          请求码
     * @param arg                  单元的唯一标识
     */
    @Override
    public void onPickPhotoSuccess(List<String> getImageList, int requestCode, int arg) { }

    /**
     * 回调当前拍照的图片地址
     * @param getImage     图片地址
     * @param requestCode  请求码
     * @param arg          单元的唯一标识
     */
    @Override
    public void onTackPhotoSuccess(String getImage, int requestCode, int arg) {  }

}
