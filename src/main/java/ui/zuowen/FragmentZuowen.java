/*
 * Shows the group 1 course page in a WebView. It has the same layout, progress handling and
 * download handling as the group 2 WebView fragment, but has no broadcast receiver. Its URL filter
 * checks login before it hands app-scheme links out: a logged-in user goes to the target app, and
 * anyone else is sent to LoginActivity. Pages other than course lists show the back button, which
 * hides itself and, except on a reading page, reloads mainUrl.
 */
package ui.zuowen;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.calverio.AppConstants;
import app.calverio.BackKeyFragment;
import app.calverio.GlobalApp;

import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.yuwen.LoginActivity;
import com.zaldevel.yuwen.R;

public class FragmentZuowen extends BackKeyFragment {


    private TextView tvBack,tvTitle,tvMenu;
    private WebView wvContext;
    private ProgressBar pgBar;
    /**
     * Start page for this tab; the back button reloads it.
     */
    private String mainUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mainfragment_html,container,false);

        mainUrl = AppConstants.App_HomePage+"indexrun.php?s=/AppCom/Course/AppCourse.html&appname=yuwen&groupid=1";

        fragmenttype = "zuowen";

        pgBar = (ProgressBar)view.findViewById(R.id.pgBar);
        tvBack = (TextView)view.findViewById(R.id.tvBack);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A URL containing "CourseRead" only hides the button; any other page reloads
                // mainUrl and hides the button.
                String url = wvContext.getUrl();
                if(url.indexOf("CourseRead")>-1){
                    Uri uri = Uri.parse(url);
                    String userid = uri.getQueryParameter("userid");
                    GlobalApp.getGlobalApp();
                    tvBack.setVisibility(View.GONE);
                }else{
                    wvContext.loadUrl(mainUrl);
                    tvBack.setVisibility(View.GONE);
                }
            }
        });
        tvTitle = (TextView)view.findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.main_title_zuowen));
        tvMenu = (TextView)view.findViewById(R.id.tvMenu);
        // The menu entry of the shared layout is not used in this tab.
        tvMenu.setVisibility(View.GONE);
        wvContext = (WebView)view.findViewById(R.id.wvContext);
        wvContext.getSettings().setJavaScriptEnabled(true);
        wvContext.getSettings().setSupportZoom(true);
        wvContext.getSettings().setSavePassword(false);
        wvContext.getSettings().setBuiltInZoomControls(true);

        wvContext.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        //处理下载
        wvContext.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // http and https downloads are handed to an outside app. Other URLs are ignored.
                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            }
        });

        wvContext.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Values under 5 are shown as 4. The bar is hidden at 100 and never shown again
                // here, so only the first load shows progress.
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

        WebViewClient webViewClient = new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView wv, String url) {
                if (null == url) return false;
                try {
                    // These schemes, zhappurl included, are not loaded in the WebView; true is
                    // returned whether the user is logged in or not.
                    if (url.startsWith("weixin://") //微信
                            || url.startsWith("aliplays://") //支付宝
                            || url.startsWith("tmast://") //应用宝
                            || url.startsWith("mailto:") //电子邮件
                            || url.startsWith("tel:")
                            || url.startsWith("tbopen://")
                            || url.startsWith("taobao://")
                            || url.startsWith("zhappurl://")
                            ) {
                        // Login is checked on each tap. The tapped URL is not kept, so after
                        // logging in the user has to tap the link again.
                        if(BaseApplication.getInstance().ifLogin()){
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                        }else{
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            startActivity(intent);
                        }
                        return true;
                    }
                } catch (Exception e) {
                    return false;
                }

                // Back button visibility follows the target: hidden for a URL containing
                // "CourseList" and shown for any other.
                if(url.indexOf("CourseList")>-1){
                    tvBack.setVisibility(View.GONE);
                }else{
                    tvBack.setVisibility(View.VISIBLE);
                }

                // Loaded with no extra headers; returning true stops a second default load.
                wv.loadUrl(url);
                return true;
            }
        };
        wvContext.setWebViewClient(webViewClient);

        wvContext.loadUrl(mainUrl);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onBackPressed() {
        // Returns true for every back press and does no navigation inside the WebView.
        return true;
    }
}
