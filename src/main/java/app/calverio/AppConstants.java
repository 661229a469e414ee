/*
 * Holds fixed app identifiers and server endpoint strings, most built by appending a path to
 * App_HomePage inherited from BaseConstants. Strings containing %s are templates for
 * String.format-style filling. All values are static finals computed once when the class is
 * initialized.
 */
package app.calverio;

import com.zaldevel.baseclass.BaseConstants;

public class AppConstants extends BaseConstants
{
    /*--------------------------- 项目常量 ---------------------------*/
    // 服务端请求地址
    public final static String URLPrefix = "SYuwen";
    // 服务端AppID
    public static final String ServerAppID = "100001";
    public static final String App_ZhuanID = "2";
    // 该App下载的后台数据库ID
    public static final String DownloadID = "100001";
    // 设置购买通道属性
    public static final String AppPayName = "语文";
    public static final String AppPayID = "21";
    /**
     * Computed at class load by calling into the GlobalApp singleton, so this class must not be
     * initialized before GlobalApp.onCreate has set that instance; with channel name "abc" the
     * value is "l-abc".
     */
    public static final String AppMarket = "l-" + GlobalApp.getGlobalApp().MarketName();
    public static final String AppPayZfbUrl = App_HomePage + "indexrun.php?s=/AppPay/ApiPayZfb";
    public static final String AppPayWxUrl = App_HomePage + "indexrun.php?s=/AppPay/ApiPayWx";
    public static final String AppGetMemberUrl = App_HomePage + "indexrun.php?s=/AppPay/ApiGetMember";
    public static final String App_AppComUrl = App_HomePage + "indexrun.php?s=/AppCom/Api";
    public static final String App_AppOprUrl = App_HomePage + "indexrun.php?s=/AppSaas/Api";
    /**
     * The single %s receives the user id.
     */
    public static final String App_DaySignUrl = App_HomePage + "indexrun.php?s=/AppCom/Index/SignList.html&userid=%s";
    public static final String App_WxAppID = "YOUR_WX_APP_ID";

    /**
     * Two %s slots, filled in order: the version name, then the market version string.
     */
    public static final String App_MainUrl =  App_HomePage + "indexrun.php?s=/AppSaas/SYuwen/AppHome.html&appname=yuwen&vername=%s&marketver=%s" ;
    public static final String App_ShownewsUrl = App_HomePage + "indexrun.php?s=/AppCom/Index/ShowNews.html&pid=%s";
    public static final String App_ShareUserUrl = App_HomePage + "indexrun.php?s=/AppCom/Index/ShareAppUrl.html&appname=yuwen&pid=%s";
    public static final String App_ShowNoticeUrl = App_HomePage + "indexrun.php?s=/AppSaas/Index/AppNotice.html&ptype=yuwen";
    public static final String App_ShareImageUrl = App_HomePage + "BSkin/AppRes/images/yuwen/sharelogo.png";
    public static final String AppPrefix = "yuwen"; // 应用前缀，小写
}
