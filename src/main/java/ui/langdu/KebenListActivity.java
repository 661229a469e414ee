/*
 * Shows a backend list page in a WebView and turns its zhappurl links into app screens. onCreate
 * binds the views and the back button, then initKebenList sets the title, enables JavaScript and
 * loads getListUrl with a Referer header. Subclasses change only getListUrl, getListTitle and
 * openItem; the WebViewClient asks openItem about each zhappurl link and loads every other link in
 * the same view with the same header.
 */
package ui.langdu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.calverio.AppConstants;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.yuwen.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 课本同步: the backend's textbook list page, as TingxieListActivity shows the dictation list. Its
 * item links open PlayLangduActivity; DaystudyListActivity and LangduListActivity show other lists
 * the same way.
 */
public class KebenListActivity extends BaseActivity {
	private ProgressBar pgBar;
	private TextView tvBack;
	private TextView tvTitle;
	protected WebView wvContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.langdu_kebenlist);
		pgBar = (ProgressBar) findViewById(R.id.pgBar);
		tvBack = (TextView) findViewById(R.id.tvBack);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		wvContext = (WebView) findViewById(R.id.wvContext);
		tvBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back walks the WebView history first, so the activity closes only once the first
				// page of the list is showing.
				if (wvContext.canGoBack()) {
					wvContext.goBack();
				} else {
					finish();
				}
			}
		});
		initKebenList();
	}

	/** The list page's address. */
	protected String getListUrl(String userId) {
		return AppConstants.App_HomePage + "indexrun.php?s=/AppSaas/SYuwen/KebenList.html&userid=" + userId;
	}

	protected String getListTitle() {
		return "课本同步";
	}

	/** Opens an item link of the list; false when the link is not an item's. */
	protected boolean openItem(String url) {
		if (url.indexOf("_showLangduDetail.com") > -1) {
			PlayLangduActivity.openPlayLangdu(this, CommFunClass.readValueFromUrlStrByParamName(url, "pid"), "2");
			return true;
		}
		return false;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initKebenList() {
		// Users who are not logged in load the list with user id 0.
		String userId = BaseApplication.getInstance().ifLogin() ? BaseApplication.getInstance().GetBaseAppConfig().getSysID() : "0";
		tvTitle.setText(getListTitle());
		wvContext.getSettings().setJavaScriptEnabled(true);
		wvContext.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar never shows less than 4, so a barely started load still draws a sliver;
				// at 100 it is hidden, and nothing here shows it again for later pages.
				pgBar.setProgress(Math.max(newProgress, 4));
				if (newProgress == 100) {
					pgBar.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		wvContext.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView web, String url) {
				try {
					if (url.startsWith("zhappurl://")) {
						// Links the subclass does not claim go to the system as a VIEW intent; the
						// link is consumed either way.
						if (!openItem(url)) {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						}
						return true;
					}
				} catch (Exception e) {
					// If opening throws, for instance when no app takes the VIEW intent, returning
					// false lets the WebView try the link itself.
					return false;
				}
				// Loading here rather than returning false keeps the Referer header on every page
				// reached from the list.
				web.loadUrl(url, referer());
				return true;
			}
		});
		wvContext.loadUrl(getListUrl(userId), referer());
	}

	/**
	 * Builds a new map on each call, holding only a Referer set to the app's home page.
	 */
	private static Map<String, String> referer() {
		Map<String, String> extraHeaders = new HashMap<>();
		extraHeaders.put("Referer", AppConstants.App_HomePage);
		return extraHeaders;
	}

	public static void openKebenList(Activity pContext) {
		pContext.startActivity(new Intent(pContext, KebenListActivity.class));
	}
}
