/*
 * Opens a web list page for the current user in a WebView and routes the links clicked in it. The
 * list URL carries the logged-in user id, or 0 when nobody is logged in, and each page load sends
 * the app home page as Referer. Links with app schemes are handed to other apps. zhappurl links
 * containing _showLangduDetail.com open PlayLangduActivity with the pid taken from the link.
 */
package ui.langdu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.calverio.AppConstants;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.yuwen.R;

import java.util.HashMap;
import java.util.Map;

public class TingxieListActivity extends BaseActivity {
	private ProgressBar pgBar;
	private TextView tvBack;
	private TextView tvTitle;
	private WebView wvContext;

	private String mainurl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.langdu_kebenlist);
		initView();
		initClick();
		initKebenList();
	}

	private void initView(){
		pgBar = (ProgressBar)findViewById(R.id.pgBar);
		tvBack=(TextView)findViewById(R.id.tvBack);
		tvTitle=(TextView)findViewById(R.id.tvTitle);
		wvContext = (WebView)findViewById(R.id.wvContext);
	}
		
	private void initClick(){
		tvBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back closes the screen when no page has loaded yet or the page URL contains
				// "TingxieList". Anywhere else it steps back in the WebView history.
				if (wvContext.getUrl() == null || wvContext.getUrl().indexOf("TingxieList")>-1){
					finish();
				}else{
					wvContext.goBack();
				}
			}
		});
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initKebenList() {
		// Stays "0" when nobody is logged in, so the list is still requested.
		String userId="0";
		if(BaseApplication.getInstance().ifLogin()){
			BaseAppConfig appConfig = BaseApplication.getInstance().GetBaseAppConfig();
			userId=appConfig.getSysID();
		}
		// Example: with user id 15 the URL is App_HomePage followed by
		// indexrun.php?s=/AppSaas/SYuwen/TingxieList.html&userid=15; the back button checks for
		// the TingxieList part.
		mainurl = AppConstants.App_HomePage +  "indexrun.php?s=/AppSaas/SYuwen/TingxieList.html&userid=" +userId;
	
		tvTitle.setText("语文听写");
		
		wvContext.getSettings().setJavaScriptEnabled(true);
		wvContext.getSettings().setSupportZoom(true);
		wvContext.getSettings().setSavePassword(false);
		wvContext.getSettings().setBuiltInZoomControls(true);
		WebViewClient webViewClient = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		};
		wvContext.setWebViewClient(webViewClient);

		wvContext.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				// Only https downloads go to an outside app; other download links are dropped.
				if (url != null && url.startsWith("https://")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				}
			}
		});

		wvContext.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Below 5 the bar shows 4, so it is never blank at the start; at 100 it is hidden,
				// and nothing here shows it again.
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

		WebViewClient mfromWeb = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView web, String url) {
				if (url == null) {
					return false;
				}
				try {
					if (url.startsWith("weixin://") || url.startsWith("aliplays://") || url.startsWith("tmast://") || url.startsWith("mailto:")
							|| url.startsWith("tel:") || url.startsWith("tbopen://") || url.startsWith("taobao://")) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(intent);
						return true;
					}else if (url.startsWith("zhappurl://")) {
						if (url.indexOf("_showLangduDetail.com")>-1){
							String pID = CommFunClass.readValueFromUrlStrByParamName(url, "pid");
							PlayLangduActivity.openPlayLangdu(TingxieListActivity.this, pID,"2");
						}else{
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							startActivity(intent);
						}
						return true;
					}
				} catch (Exception e) { // 防止crash (如果手机上没有安装处理某个scheme开头的url的APP, 会导致crash)
					// Returning false lets the WebView try the URL itself after startActivity
					// fails.
					return false;
				}
				// All remaining links load in this WebView with the Referer header, which builds
				// the history that goBack walks.
				Map<String, String> extraHeaders = new HashMap<>();
				extraHeaders.put("Referer", AppConstants.App_HomePage);
				web.loadUrl(url, extraHeaders);
				return true; // 在当前的webview中跳转到新的url
			}
		};
		wvContext.setWebViewClient(mfromWeb);
		
		Map<String, String> extraHeaders = new HashMap<>();
		extraHeaders.put("Referer", AppConstants.App_HomePage);
		wvContext.loadUrl(mainurl, extraHeaders);
	}
	
	/**
	 * @param pContext,上下文
	 */
	public static void openTingxieList(Activity pContext) {
		// No extras are needed; the activity builds its URL from the login state.
		Intent intent = new Intent(pContext, TingxieListActivity.class);
		pContext.startActivity(intent);
	}
}
