/*
 * Shows one course's list page in a WebView, for a course id and name passed either as intent
 * extras by openCourseList or as query parameters of the launching URI. onCreate runs initView,
 * initData, initWebView and initClick in that order. initData writes into views found by initView,
 * and initClick starts the first load of mainurl only after initWebView has installed the clients
 * that handle later navigation. App-scheme links go to other apps, zhappurl links open player
 * screens at most once per second, and other pages load in place with the home page sent as
 * Referer.
 */
package ui.zuowen;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.calverio.AppConstants;
import app.calverio.GlobalApp;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.yuwen.R;

import java.util.HashMap;
import java.util.Map;

public class CourseListActivity extends BaseActivity {

    private WebView wvContext;
    private ProgressBar pgBar;

    private TextView tvBack,tvTitle;

    /**
     * Time in ms when a zhappurl link last opened a screen; the start value 0 lets the first tap
     * through.
     */
    private long openActivity = 0;
    /**
     * Minimum gap in ms between two zhappurl launches; a tap within 1000 ms of the last launch is
     * swallowed.
     */
    private int openActivity_Timeout = 1000;

    private String CourseID,CourseName;
    /**
     * Course list URL built in initData; it is also where the back button returns to from a
     * reading page.
     */
    private String mainurl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zuowen_courselist);

        // Order matters: initData sets tvTitle found by initView, and initClick loads mainurl only
        // after initWebView has set the clients.
        initView();
        initData();
        initWebView();
        initClick();
    }
    

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the activity at once instead of stepping back through WebView history; other
        // keys return false and are reported as unhandled.
        if(keyCode== KeyEvent.KEYCODE_BACK){
            finish();
            return true;
        }
        return false;
    }


    /**
     * 定义和初始化控件
     */
    private void initView(){
        pgBar = (ProgressBar)findViewById(R.id.pgBar);
        tvBack = (TextView)findViewById(R.id.tvBack);
        tvTitle = (TextView)findViewById(R.id.tvTitle);
        wvContext = (WebView)findViewById(R.id.wvContext);
    }

    private void initClick(){
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action depends on the page shown: a URL containing "CourseRead" reloads the
                // course list, one containing "CourseBuy" steps back in history, and any other URL
                // closes the activity.
                String url = wvContext.getUrl();
                if(url.indexOf("CourseRead")>-1){
                    wvContext.loadUrl(mainurl);
                }else if(url.indexOf("CourseBuy")>-1){
                    wvContext.goBack();
                    tvBack.setVisibility(View.VISIBLE);
                }else{
                    finish();
                }
            }
        });

        // The first load sends the home page as Referer, as do loads routed through
        // shouldOverrideUrlLoading; the reload from the back button sends no such header.
        Map<String,String> extraHeaders = new HashMap<String,String>();
        extraHeaders.put("Referer", AppConstants.App_HomePage);
        wvContext.loadUrl(mainurl, extraHeaders);
    }



    private void initWebView(){
        wvContext.getSettings().setJavaScriptEnabled(true);
        wvContext.getSettings().setSupportZoom(true);
        wvContext.getSettings().setSavePassword(false);
        wvContext.getSettings().setBuiltInZoomControls(true);

        wvContext.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView wv, String url) {
                if (null == url) return false;
                try {
                    // These schemes cannot be shown in a WebView, so ACTION_VIEW hands them to
                    // whatever app handles them; if no app does, startActivity throws and the
                    // catch returns false.
                    if (url.startsWith("weixin://") //微信
                            || url.startsWith("aliplays://") //支付宝
                            || url.startsWith("tmast://") //应用宝
                            || url.startsWith("mailto:") //电子邮件
                            || url.startsWith("tel:")
                            || url.startsWith("taobao://")
                            ) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }else if(url.startsWith("zhappurl://")){
                        // Debounce, e.g. last launch at 10000 ms and a tap at 10600 ms gives 600,
                        // not over 1000, so nothing opens. True is still returned, so the WebView
                        // does not load the zhappurl itself.
                        if(System.currentTimeMillis()-openActivity>openActivity_Timeout){
                            // Detail links carry showtype and pid; showtype "2" opens the MP3
                            // player, any other value opens the content player.
                            if(url.indexOf("_showCourseDetail.com")>-1){
                                String showType = CommFunClass.readValueFromUrlStrByParamName(url,"showtype");
                                String pid = CommFunClass.readValueFromUrlStrByParamName(url,"pid");
                                if(showType.equals("2")){
                                    PlayMp3Activity.openPlayContext(CourseListActivity.this,pid,showType);
                                }else{
                                    PlayContextActivity.openPlayContext(CourseListActivity.this,pid,showType);
                                }
                            }else{
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(intent);
                            }
                            // Reached only after a launch succeeded; if startActivity throws, the
                            // catch returns first and the timestamp is not updated.
                            openActivity = System.currentTimeMillis();
                        }
                        return true;
                    }
                } catch (Exception e) {
                    return false;
                }

                // Every other URL is loaded here with the Referer header, and true is returned so
                // the WebView does not load it again without the header.
                Map<String,String> extraHeaders = new HashMap<String,String>();
                extraHeaders.put("Referer", AppConstants.App_HomePage);
                wvContext.loadUrl(url,extraHeaders);
                return true;
            }
        });

        //处理下载
        wvContext.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Only https downloads are passed to an outside app; any other URL is ignored.
                if (url != null && url.startsWith("https://")) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            }
        });

        wvContext.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Values under 5 are shown as 4 so a sliver of the bar is visible early. The bar
                // is hidden at 100 and nothing in this class shows it again, so later loads show
                // no progress.
                if(newProgress < 5){
                    pgBar.setProgress(4);
                }else{
                    pgBar.setProgress(newProgress);
                }
                if(newProgress == 100){
                    pgBar.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }


    private void initData(){
        // Extras from openCourseList are used first; when CourseID is empty, the courseid and
        // coursename query parameters of the launching URI are used.
        CourseID = getIntent().getStringExtra("CourseID");
        CourseName = getIntent().getStringExtra("CourseName");
        if(CommFunClass.IsEmpty(CourseID)){
            Uri uri = getIntent().getData();
            CourseID = uri.getQueryParameter("courseid");
            CourseName = uri.getQueryParameter("coursename");
        }

        GlobalApp mainApp = GlobalApp.getGlobalApp();
        BaseAppConfig baseConfig = mainApp.GetBaseAppConfig();
        // Values are joined as they are, e.g. CourseID "12" yields
        // "...&appname=yuwen&courseid=12&marketver=..." after the user's SysID.
        mainurl = AppConstants.App_HomePage+"indexrun.php?s=/AppCom/Course/CourseList.html&userid="+baseConfig.getSysID()+"&appname=yuwen&courseid="+CourseID+"&marketver="+mainApp.getMarketver();
        tvTitle.setText(CourseName);
    }

    /**
     * Launch helper; initData reads back the two extras it puts.
     */
    public static void openCourseList(Activity pContext,String pCourseID,String pCourseName){
        Intent intent = new Intent(pContext,CourseListActivity.class);
        intent.putExtra("CourseID",pCourseID);
        intent.putExtra("CourseName",pCourseName);
        pContext.startActivity(intent);
    }
}
