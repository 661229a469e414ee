/*
 * Shows a fixed remote list page in a WebView, with a back button that finishes the activity. The
 * page is loaded with a Referer header naming the app home page. The navigation client decides for
 * each URL whether to hand it to another app, open StudyMainActivity for a chosen entry, or keep
 * loading it in the same WebView with the same header. A progress bar tracks the page load and is
 * hidden at 100, and https downloads are passed to an external viewer.
 */
package ui.guoxue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.calverio.AppConstants;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.yuwen.R;

import java.util.HashMap;
import java.util.Map;

public class GuoxueListActivity extends BaseActivity
{	
	private ProgressBar pgBar;
	private TextView tvBack,tvTitle;
	private WebView wvContext;
	
	/**
	 * Full address of the list page, built in initGuoxueList from the home page base plus a fixed
	 * path and query.
	 */
	private String mainurl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.guoxue_guoxuelist);
		
		initView();
		
		initClick();
		
		// Must run after initView, since it uses tvTitle, wvContext and pgBar found there.
		initGuoxueList();
	}

	private void initView()
	{
		pgBar = (ProgressBar) findViewById(R.id.pgBar);
		tvBack = (TextView) findViewById(R.id.tvBack);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		wvContext = (WebView) findViewById(R.id.wvContext);
	}
	
	private void initClick()
	{
		tvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initGuoxueList()
	{
		mainurl = AppConstants.App_HomePage+"indexrun.php?s=/AppSaas/SYuwen/GuoxueList.html&appname=yuwen";
		
		tvTitle.setText("经典国学");
		
		WebSettings set = wvContext.getSettings();
		set.setJavaScriptEnabled(true);
		set.setSupportZoom(true);
        set.setSavePassword(false);
        set.setBuiltInZoomControls(true);

		wvContext.setWebViewClient(new WebViewClient() { 
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) { 
				view.loadUrl(url);
				return true; 
			} 
		});
		wvContext.setDownloadListener(new DownloadListener() {
			
			@Override
			public void onDownloadStart(String pUrl, String pUserAgent,
					String pContentDisposition, String pMimetype,
					long pContentLength)
			{
				// Only https links go to an external viewer; null links and links with other
				// schemes are ignored.
				if(pUrl!=null && pUrl.startsWith("https://"))
				{
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(pUrl)));
				}
			}
		});
		
		wvContext.setWebChromeClient(new WebChromeClient(){
			public void onProgressChanged(WebView view, int newProgress)
			{
				// Keeps early progress at 4 or more so the bar shows it has started: a reported 2
				// displays as 4, 37 as 37, and at 100 the bar is hidden; nothing here shows it
				// again.
				if(newProgress<5){
					pgBar.setProgress(4);
				}else{
					pgBar.setProgress(newProgress);
				}
				if(newProgress==100){
					pgBar.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		
		WebViewClient wvClient = new WebViewClient(){
            public boolean shouldOverrideUrlLoading(WebView wv,String url){
                if(url==null) return false;
                try{
                	// URLs with these schemes go to another app through ACTION_VIEW, and returning
                	// true stops the WebView from loading them itself.
                	if(url.startsWith("weixin://") 
                			|| url.startsWith("aliplays://") 
            				|| url.startsWith("tmast://") 
            				|| url.startsWith("mailto:") 
            				|| url.startsWith("tel:")
            				|| url.startsWith("tbopen://")
            				|| url.startsWith("taobao://")){
                    	Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                        startActivity(intent);
                    	return true;
                    }else if(url.startsWith("zhappurl://"))
                    {
                    	// App links naming the list host open the study screen for one entry,
                    	// using the pid parameter that CommFunClass reads from the URL as its id;
                    	// other app links go to ACTION_VIEW.
                    	if(url.indexOf("_guoxuelist.com")>-1){
                    		String keyid = CommFunClass.readValueFromUrlStrByParamName(url, "pid");
                    		StudyMainActivity.openStudyMain(GuoxueListActivity.this, keyid);
                    	}else{
                            Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                            startActivity(intent);
                    	}
                    	return true;
                    }   
                }catch (Exception ex) {
                    // If starting an activity throws, for example when no app handles the scheme,
                    // returning false lets the WebView try the URL itself.
                    return false;
                }
                
                // Every other URL is loaded in place with the same Referer header as the first
                // page, so followed links keep sending it.
                Map<String, String> extraHeaders = new HashMap<String, String>();
				extraHeaders.put("Referer", AppConstants.App_HomePage);
                wv.loadUrl(url,extraHeaders);
            	return true;            
            }
        };		      		
		wvContext.setWebViewClient(wvClient);
 
		Map<String, String> extraHeaders = new HashMap<String, String>();
		extraHeaders.put("Referer", AppConstants.App_HomePage);
		
        wvContext.loadUrl(mainurl, extraHeaders);
	}
	
	/**
	 * Starts the list screen from the given activity; it takes no extras.
	 */
	public static void openGuoxueList(Activity pContext)
	{
		Intent it = new Intent(pContext, GuoxueListActivity.class);
		pContext.startActivity(it);
	}
}
