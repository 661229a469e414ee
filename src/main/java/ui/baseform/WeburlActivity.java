/*
 * Shows a web page inside the app. A caller starts it through openUrl with a URL and a title, and
 * onCreate reads both back from the intent extras, puts the title on the back control, sets up the
 * WebView and loads the URL with a Referer header. Link clicks go through the WebViewClient set
 * last, which sends certain URL schemes to other apps and loads the rest in place with the same
 * header. Downloads and load progress have their own listeners, and the back key closes the
 * screen.
 */
package ui.baseform;

import android.annotation.SuppressLint;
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

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseclass.BaseConstants;
import com.zaldevel.baseform.R;

import java.util.HashMap;
import java.util.Map;

public class WeburlActivity extends BaseActivity {
    private TextView tvBack;
    private ProgressBar pgBar;
    private WebView wvContext;

    public WeburlActivity() {
        super();
    }

    /**
     * 初始页面界面
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.baseform_weburl);

        pgBar = (ProgressBar) this.findViewById(R.id.pgBar);//进度条

        //获取页面传递过来的相关参数
        String vOpenUrl = getIntent().getStringExtra("openurl"); //获取传递过来的URL地址
        String vTitle=getIntent().getStringExtra("opentitle"); //获取页面标题

        tvBack = (TextView) this.findViewById(R.id.tvBack);
        tvBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                WeburlActivity.this.finish();
            }
        });

        // The title is shown on the back control itself, so tapping the title closes the page.
        tvBack.setText(vTitle);

        //实例化对象
        wvContext = (WebView) this.findViewById(R.id.wvContext);

        wvContext.getSettings().setJavaScriptEnabled(true);                 //设置支持javascript脚本
        wvContext.getSettings().setSupportZoom(true);                       //设置支持缩放
        wvContext.getSettings().setSavePassword(false);                     //设置不保留密码（安全性）
        wvContext.getSettings().setBuiltInZoomControls(true);               //设置出现缩放工具

        wvContext.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);  //使用当前WebView处理跳转
                return true;  //true表示此事件在此处被处理，不需要再广播
            }
        });

        //使web可以进行下载（dowload）
        wvContext.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                // Only http and https download URLs are handed to the system as a view intent; a
                // null URL or any other scheme is dropped without notice.
                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            }
        });

        wvContext.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress below 5 is drawn as 4 so the bar shows a sliver from the start, e.g. 0
                // becomes 4 while 37 stays 37; at 100 the bar is removed from the layout.
                if (newProgress < 5) {
                    pgBar.setProgress(4);
                } else {
                    pgBar.setProgress(newProgress);
                }
                if (newProgress == 100) {
                    pgBar.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        WebViewClient MyClient=new WebViewClient(){
            public boolean shouldOverrideUrlLoading(WebView wv, String url){
                // Returning false for a null URL lets the WebView apply its default handling.
                if (url == null) return false;

                try {
                    // These schemes belong to other apps or to mail and phone, so they are opened
                    // with a view intent and the WebView is told the load is handled; if starting
                    // the activity throws, for example when no app accepts the scheme, returning
                    // false lets the WebView try it itself.
                    if(url.startsWith("weixin://") || url.startsWith("aliplays://")
                            || url.startsWith("tmast://") || url.startsWith("mailto:")
                            || url.startsWith("tel:") || url.startsWith("taobao://")
                            || url.startsWith("zhappurl://")){

                        Intent intent= new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                }catch (Exception ex) {
                    return false;
                }

                // Every other URL is loaded in this same WebView with a Referer of App_HomePage,
                // the same header as the first load, and returning true stops the WebView's own
                // load so the page is requested only once.
                Map<String, String> extraHeaders = new HashMap<String, String>();
                //可以指定referer的urlString为任何想指定的值。
                extraHeaders.put("Referer", BaseConstants.App_HomePage);
                wv.loadUrl(url, extraHeaders);
                return true;
            }
        };

        wvContext.setWebViewClient(MyClient);

        //使用指定Url地址
        Map<String, String> extraHeaders = new HashMap<String, String>();
        //可以指定referer的urlString为任何想指定的值。
        extraHeaders.put("Referer", BaseConstants.App_HomePage);
        wvContext.loadUrl(vOpenUrl, extraHeaders);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Back closes the activity instead of stepping back through the WebView history; other
        // keys return false and are reported as not consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            this.finish();
            return true;
        } else{
            return false;
        }
    }

    //打开网页显示页面
    public static void openUrl(Activity pContext, String pUrl, String pTitle) {
        // The extra keys must match the names onCreate reads, openurl and opentitle.
        Intent intent = new Intent(pContext, WeburlActivity.class);
        intent.putExtra("openurl", pUrl);	    //启动活动需要使用的参数
        intent.putExtra("opentitle", pTitle);	//启动活动需要用到的标题参数

        pContext.startActivity(intent); //打开页面
    }


}
