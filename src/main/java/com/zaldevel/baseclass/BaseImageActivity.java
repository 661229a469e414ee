/*
 * Base activity for choosing photos by camera, album picker or system crop. SelectPhoto and
 * CropPhotoNew start activities with request codes 10001, 20001 and 30001. onActivityResult routes
 * each OK result by code range to one of four hook methods, which are empty here for subclasses to
 * override. The arg set by SelectPhoto is handed back with every result so a screen can tell which
 * of its units asked. Camera paths are kept in ImagePathList, and those files are deleted in
 * onDestroy.
 */
package com.zaldevel.baseclass;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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

public class BaseImageActivity extends BaseActivity implements DispImageInterface {

    /**
     * Read from the application singleton when the instance is built. The FileProvider authority
     * formed from it must match a provider the app declares, or getUriForFile throws.
     */
    String strPackageName = BaseApplication.getInstance().getApplicationContext().getPackageName();
    //兼容N以上版本改用FileProvider
    String FILE_CONTENT_FILEPROVIDER = strPackageName + ".fileprovider";

    String saveUriPath = "";   //裁剪模块固定临时存储的图片路径
    /**
     * Shared by every pending request: starting a new SelectPhoto overwrites it, so results are
     * tagged with the most recent value.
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
        // Recorded before the dialog opens, so the choice made later in the dialog is still
        // reported with this arg.
        arg = pArg;
        String[] numArrays = {"拍照", "从相册中选择"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择照片").setItems(numArrays, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:     //“拍照”
                        try {
                            // The target path is also written to default preferences under
                            // TackPath after the launch, and the camera result reads it back from
                            // there instead of from a field.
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
                                Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                                imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                startActivityForResult(imageCaptureIntent, 10001);
                            }
                            //将参数缓存
                            PreferenceManager.getDefaultSharedPreferences(BaseImageActivity.this).edit()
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
                            // The picker gets the selection limit as MaxPhotoNum and is expected
                            // to return its chosen paths in a SerializableList under urlList.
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
    public void CropPhotoNew(String imgPath, int aspectX, int aspectY,int outputX, int outputY, String savePath) {
        try {
            saveUriPath = savePath;
            // The path is stored in saveUriPath before launching, because the crop result carries
            // no path and onActivityResult reports this field instead.
            Intent intent = new Intent("com.android.camera.action.CROP");
            Uri sourceUri = null;
            Uri saveUri = null;
            //Android N（API 24）以上源图片通过FileProvider授权读取
            if (Build.VERSION.SDK_INT < 24) {
                sourceUri = Uri.fromFile(new File(imgPath));
                saveUri = Uri.fromFile(new File(savePath));
            } else {
                // The read grant lets the crop app open the content Uri from FileProvider; the
                // output Uri stays a file Uri on every version.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                sourceUri = FileProvider.getUriForFile(this, FILE_CONTENT_FILEPROVIDER, new File(imgPath));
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
            // This code falls in the 30000 to 40000 range, so its result reaches
            // onCropPhotoSuccess.
            startActivityForResult(intent, 30001);
        } catch (Exception ex) {
            CommFunClass.ShowErrorInfo(ex.getMessage());
        }

    }




    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, such as a cancelled camera or picker, are dropped and no
        // hook is called, not even onPhotoFair.
        if (resultCode == RESULT_OK) {
            try {
                // The bounds are exclusive ranges rather than exact matches: 10001 falls between
                // 10000 and 20000, so it lands here, 20001 goes to the album branch and 30001 to
                // the crop branch. A code of exactly 10000, 20000 or 30000, or any code of 40000
                // or more, goes to super.
                if (requestCode > 10000 && requestCode < 20000) {
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
                    String strImage = pref.getString("TackPath", "");
                    // Only camera shots are recorded for deletion in onDestroy; album picks and
                    // crop outputs are never added.
                    ImagePathList.add(strImage);
                    onTackPhotoSuccess(strImage, requestCode,arg);
                } else if (requestCode > 20000 && requestCode < 30000) {
                    // A null Intent from the picker is skipped without a callback; a missing
                    // urlList throws and is reported through onPhotoFair.
                    if (null != data) {
                        //回调选择照相传的值
                        SerializableList serializableList = (SerializableList) data.getSerializableExtra("urlList");
                        List<String> selectPaths = serializableList.getList();
                        onPickPhotoSuccess(selectPaths, requestCode,arg);
                    }
                } else if (requestCode > 30000 && requestCode < 40000) {
                    //裁剪后的图片直接保存在设置的路径中
                    onCropPhotoSuccess(saveUriPath,requestCode,arg);
                    // Cleared after the callback, so a later crop result cannot report a stale
                    // path.
                    saveUriPath = "";
                } else {
                    super.onActivityResult(requestCode, resultCode, data);
                }
            } catch (Exception ex) {
                // Any exception inside the routing, including one thrown by a subclass hook, is
                // reported here along with the request code.
                onPhotoFair(ex.getMessage(),requestCode);
            }
        }
    }


    @Override
    protected void onDestroy() {
        //程序关闭删除图片
        if (ImagePathList != null) {
            // Deletes every recorded camera file that still exists, then empties the list before
            // the normal destroy.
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
