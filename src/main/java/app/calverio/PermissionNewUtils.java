/*
 * Checks one runtime permission picked by a code and reports the outcome to a caller Handler,
 * requesting the permission when it is missing; a second helper sends the user to the app's system
 * settings page. Both do nothing below Android 6.0 (API 23).
 */
package app.calverio;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

public class PermissionNewUtils
{
    //权限请求码
    public final static int code_permission_RECORD_AUDIO=10;
    /**
     * Codes step by ten, so each code's +0 and +1 message values never collide with another's.
     */
    public final static int code_permission_READ_EXTERNAL_STORAGE=20;
    public final static int code_permission_WRITE_EXTERNAL_STORAGE=30;
    //动态处理权限
    public static void settingPermissionNew(final  Activity activity, final int permissiontype, final Handler setPermission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String mRequestPermission = "";
            if (permissiontype == code_permission_RECORD_AUDIO) {
                mRequestPermission = Manifest.permission.RECORD_AUDIO;
            } else if (permissiontype == code_permission_READ_EXTERNAL_STORAGE) {
                mRequestPermission = Manifest.permission.READ_EXTERNAL_STORAGE;
            }else if (permissiontype == code_permission_WRITE_EXTERNAL_STORAGE) {
                mRequestPermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            }

            int permission = ActivityCompat.checkSelfPermission(activity,
                    mRequestPermission);
            // Missing: the Handler gets what = code+0 (e.g. 10 for audio) before the system dialog
            // is requested with that same code as request code, so the activity's permission
            // result arrives with 10, 20 or 30.
            if (permission != PackageManager.PERMISSION_GRANTED) {
                Message msg=new Message();
                msg.what=permissiontype + 0;
                msg.obj=activity;
                setPermission.sendMessage(msg);
                ActivityCompat.requestPermissions(activity, new String[]{mRequestPermission}, permissiontype);
            } else {
                Message msg=new Message();
                // Already granted: what = code+1, e.g. 21 for read storage.
                msg.what=permissiontype + 1;
                msg.obj=activity;
                setPermission.sendMessage(msg);
            }
        }

    }

    public static void settingAllPermission(Activity activity) {
       if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
           // Only the positive button acts: it opens the app's details screen in system settings
           // via a package: URI; cancel just dismisses.
           new AlertDialog.Builder(activity).setMessage("对应用需要的权限进行管理，请点开【权限】进行设置。").setPositiveButton("打开权限", new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialogInterface, int i) {
                   Intent intent = new Intent();
                   intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                   intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                   activity.startActivity(intent);
               }
           }).setNegativeButton("取消", null).create().show();
       }
    }
}
