/*
 * Application subclass that exposes itself as a process-wide singleton and answers status
 * questions from values stored in the app-config SharedPreferences. The status methods return
 * string codes rather than booleans, and each catches any exception and maps it to a fixed
 * fallback code. It also builds the channel and version tag and opens the share dialog.
 */
package app.calverio;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.mob.MobSDK;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commutils.CommFunClass;

import java.util.HashMap;

public class GlobalApp extends BaseApplication {
    /**
     * Set only in onCreate; getGlobalApp returns null before that, which matters for static
     * initializers such as AppConstants.AppMarket.
     */
    private static GlobalApp mInstance;

    public static GlobalApp getGlobalApp() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }


    public String MarketName() {
        try {
            // Reads the CHANNEL_NAME entry from the manifest meta-data; only a missing package is
            // caught, falling back to a fixed channel name.
            return this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("CHANNEL_NAME");
        } catch (PackageManager.NameNotFoundException e) {
            return "zhonghui";
        }

    }

    /**
     * Decision order: a TheIssue flag of "T" forces "YesMember"; then an empty or "0" SysID gives
     * "NoLogin"; then UserRank "1" gives "NoMember", and any other rank, including empty, gives
     * "YesMember". E.g. SysID "57" with rank "1" yields "NoMember".
     */
    public String ifMember() {
        try {
            String MySysID = "";
            SharedPreferences mUserPrefs = getSharedPreferences(Share_AppConfig_Tag, Share_Mode);
            MySysID = mUserPrefs.getString("Map_Share_AppConfig_SysID", "");
            String myuserrank = mUserPrefs.getString("Map_Share_AppConfig_UserRank", "");
            String myDebugTheIssue = mUserPrefs.getString("Map_Share_AppConfig_TheIssue", "I");
            if (myDebugTheIssue.equals("T")) {
                return "YesMember";
            } else {
                if (TextUtils.isEmpty(MySysID)) {
                    return "NoLogin";
                } else {
                    if (MySysID.equals("0")) {
                        return "NoLogin";
                    } else {
                        if (myuserrank.equals("1")) {
                            return "NoMember";
                        } else {
                            return "YesMember";
                        }
                    }
                }
            }
        } catch (Exception e) {
            return "NoLogin";
        }
    }

    /**
     * A rank other than "1" returns "YesRun" without looking at IfSendWealth; for rank "1",
     * IfSendWealth "3" gives "YesSendwealth", "0" gives "NoSendwealth", and a non-numeric value
     * throws NumberFormatException, which ends as "Error".
     */
    public String ifRunApp() {
        try {
            String MySysID = "";
            SharedPreferences mUserPrefs = getSharedPreferences(Share_AppConfig_Tag, Share_Mode);
            MySysID = mUserPrefs.getString("Map_Share_AppConfig_SysID", "");
            String myuserrank = mUserPrefs.getString("Map_Share_AppConfig_UserRank", "");
            String ifsendwealth = mUserPrefs.getString("Map_Share_AppConfig_IfSendWealth", "0");
            if (myuserrank.equals("1")) {
                int mysendwealth = Integer.parseInt(ifsendwealth);
                if (mysendwealth > 0) {
                    return "YesSendwealth";
                } else {
                    return "NoSendwealth";
                }
            } else {
                return "YesRun";
            }
        } catch (Exception e) {
            return "Error";
        }
    }

    public String ifRunAppCharge(String chargetype) {
        try {
            // Charge type "1" short-circuits to "YesRun" without reading preferences; a null
            // chargetype throws and ends as "Error".
            if (chargetype.equals("1")) {
                return "YesRun";
            } else {
                String MySysID = "";
                SharedPreferences mUserPrefs = getSharedPreferences(Share_AppConfig_Tag, Share_Mode);
                MySysID = mUserPrefs.getString("Map_Share_AppConfig_SysID", "");
                String myuserrank = mUserPrefs.getString("Map_Share_AppConfig_UserRank", "");
                String ifsendwealth = mUserPrefs.getString("Map_Share_AppConfig_IfSendWealth", "0");
                // Same rank and IfSendWealth logic as ifRunApp.
                if (myuserrank.equals("1")) {
                    int mysendwealth = Integer.parseInt(ifsendwealth);
                    if (mysendwealth > 0) {
                        return "YesSendwealth";
                    } else {
                        return "NoSendwealth";
                    }
                } else {
                    return "YesRun";
                }
            }


        } catch (Exception e) {
            return "Error";
        }
    }

    public String getMarketver() {
        try {
            String myvername = CommFunClass.getAppVerName(this, this.getPackageName());
            // Version name "2.1" with channel "abc" gives "l-abc-2.1"; any failure yields an empty
            // string.
            return AppConstants.AppMarket + "-" + myvername;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * title is the share title, sharetitle becomes the body text, and weburl serves as both the
     * title link and the target URL.
     */
    public void setOneKeyShare(String title,String sharetitle,String weburl, String imageurl) {
        try {
            OnekeyShare oks = new OnekeyShare();
            oks.setTitle(title);
            oks.setTitleUrl(weburl);
            oks.setText(sharetitle);
            oks.setImageUrl(imageurl);
            oks.setUrl(weburl);
            // Callbacks only write to the file log; cancel does nothing.
            oks.setCallback(new PlatformActionListener() {//设置回调
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    CommFunClass.addFilelog( "platform:"+platform.toString()+"-int"+i);
                }   //分享成功

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    CommFunClass.addFilelog( "platform:"+platform.toString()+"-int"+i+"-throwable"+throwable.toString());
                }   //分享失败

                @Override
                public void onCancel(Platform platform, int i) {
                }   //分享取消
            });
            // Shown on the context held by MobSDK rather than on this Application; exceptions
            // while building or showing are logged and swallowed.
            oks.show(MobSDK.getContext());
        } catch (Exception e) {
            CommFunClass.addFilelog( "Exception:"+e.getMessage());
            e.printStackTrace();
        }

    }
}
