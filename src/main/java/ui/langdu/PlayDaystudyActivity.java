/*
 * Shows a daily study page for the day id passed in the "pId" extra. onCreate starts the storage
 * permission flow, wires the back and show buttons, then fetches the page description on a
 * background thread. The reply comes back on the main thread through getPlayDayStudyhandler. There
 * the XML is parsed for a title and URL, and only then is the WebView configured and loaded. The
 * permission callbacks share the getShowPermission text, which the layoutPermission panel shows,
 * or hides when the text is empty.
 */
package ui.langdu;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.calverio.AppConstants;
import app.calverio.PermissionNewUtils;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.views.ImageTextButton;
import com.zaldevel.xmlparser.XmlUtils;
import com.zaldevel.yuwen.R;

import data.entity.XmlPlayContext;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class PlayDaystudyActivity extends BaseActivity {
	private ProgressBar pgBar;
	private TextView tvBack;
	private TextView tvTitle;
	private ImageTextButton btnLangduShow;
	private WebView wvContext;

    /**
     * Created in initHandler before getPlayStudy starts its thread, which posts its result here;
     * calling them in the other order would leave the thread with a null handler.
     */
    private Handler getPlayDayStudyhandler = null;
    /**
     * Page URL taken from the server reply; it stays null until mHandlerSuccess runs, and
     * initPlayStudy loads it.
     */
    private String mainurl;
    private String pId;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setPermissionHandler is a field initialised when the object is built, so it already
		// exists here, before super.onCreate and the layout.
		PermissionNewUtils.settingPermissionNew(PlayDaystudyActivity.this, PermissionNewUtils.code_permission_READ_EXTERNAL_STORAGE, setPermissionHandler);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.langdu_playdaystudy);
		initView();
		initClick();
		initHandler();
		getPlayStudy();
	}

	private void initView(){
		pgBar = (ProgressBar)findViewById(R.id.pgBar);
		tvBack=(TextView)findViewById(R.id.tvBack);
		tvTitle=(TextView)findViewById(R.id.tvTitle);
		btnLangduShow=(ImageTextButton)findViewById(R.id.btnLangduShow);
		wvContext = (WebView)findViewById(R.id.wvContext);
	}
	
	@SuppressLint("HandlerLeak")
	private void initHandler() {
		getPlayDayStudyhandler = new HttpHandler(new HandlerCallback() {
			@Override
			public void mHandlerSuccess(Object text, int ReturnCode) {
				try{
					XmlPlayContext  tempInfo = new XmlPlayContext();
					// The reply text becomes bytes in the platform default charset and is parsed
					// into tempInfo; a parse error drops to the catch, leaving the title and the
					// WebView untouched.
					XmlUtils.streamText2Model(new ByteArrayInputStream(text.toString().getBytes()), tempInfo);
					
					tvTitle.setText(tempInfo.Title);
					mainurl = tempInfo.URL;
					// The WebView is set up only after a successful reply, because the URL it
					// loads comes from that reply.
					initPlayStudy();
				}catch(Exception ee){
					ee.printStackTrace();
				}
			}

			@Override
			public void mHandlerFail(boolean objIsNull) {
			}
		});
	}
	
	private void initClick(){
		tvBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnLangduShow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// pId is null here if the launching intent had no "pId" extra.
				LangduShowActivity.openLangduShow(PlayDaystudyActivity.this, pId, "1");
			}
		});
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initPlayStudy() {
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
				// Only https downloads are handed to another app through ACTION_VIEW; any other
				// download link is ignored.
				if (url != null && url.startsWith("https://")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				}
			}
		});

		wvContext.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Progress below 5 is shown as 4, so the bar is never empty as loading starts: 2
				// shows 4 and 60 shows 60. At 100 the bar is hidden, and nothing here makes it
				// visible again.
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

		WebViewClient weixinClient = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView web, String url) {
				if (url == null) {
					return false;
				}
				try {
					// These schemes cannot load in a WebView, so they go to an installed app; if
					// no app handles one, startActivity throws and the catch returns false.
					if (url.startsWith("weixin://") || url.startsWith("aliplays://") || url.startsWith("tmast://") || url.startsWith("mailto:") || url.startsWith("tel:")
							|| url.startsWith("tbopen://") || url.startsWith("taobao://") || url.startsWith("zhappurl://")) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(intent);
						return true;
					}
				} catch (Exception e) { // 防止crash (如果手机上没有安装处理某个scheme开头的url的APP, 会导致crash)
					return false;
				}
				// Every other URL is loaded here with the same Referer header as the first load;
				// returning true stops the WebView from loading it again without the header.
				Map<String, String> extraHeaders = new HashMap<>();
				extraHeaders.put("Referer", AppConstants.App_HomePage);
				web.loadUrl(url, extraHeaders);
				return true; // 在当前的webview中跳转到新的url
			}
		};
		wvContext.setWebViewClient(weixinClient);
		Map<String, String> extraHeaders = new HashMap<>();
		extraHeaders.put("Referer", AppConstants.App_HomePage);
		wvContext.loadUrl(mainurl, extraHeaders);
	}
		
	private void getPlayStudy(){
    	// Read on the main thread before the worker starts; null when the extra is missing.
    	pId=getIntent().getStringExtra("pId"); 
		Thread thread = new Thread() {
			public void run() {
				// Status sent as message.what: 1 means the body was read, -1 no network, -3 an
				// exception, -4 a non-200 response. httpString is non-null only for 1.
				int i = 0;
				String httpString = null;
				try {
					if (NetworkUtils.getCacheNetState()) {
						BaseAppConfig appConfig = BaseApplication.getInstance().GetBaseAppConfig();
						Map<String, Object> params = new HashMap<>(); // 参数Map
						params.put("UserID", appConfig.getSysID());
						params.put("DayId", pId);
						// UserID and DayId are encoded by getHttpRequestXML and appended to the
						// path, so the POST carries no body.
						String httpUrl = AppConstants.App_AppOprUrl + "SYuwen/getPlayDaystudy/" + CommFunClass.getHttpRequestXML(params); // 接口地址
						URL url = new URL(httpUrl);
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						conn.setRequestMethod("POST");
						conn.setReadTimeout(5000); // 设置超时时长5秒钟
						int code = conn.getResponseCode();
						if (code == 200) {
							InputStream is = conn.getInputStream();
							httpString = CommFunClass.getUTF8String(is);
							i = 1;
						} else {
							i = -4;
						}
					} else {
						i = -1;
					}
				} catch (Exception e) {
					i = -3;
					e.printStackTrace();
				}
				// A message is sent on every path, failures included, so the handler always
				// receives a status.
				Message message = getPlayDayStudyhandler.obtainMessage();
				message.what = i;
				message.obj = httpString;
				getPlayDayStudyhandler.sendMessage(message);
			}
		};
		thread.start();
    }
    
    /**
     * Empty text hides the permission panel in updatePermissions; any other text is shown there as
     * HTML.
     */
    String getShowPermission ="";

    //此方法侦听权限申请是否成功
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first permission and result are checked. If code 20 is granted, the code-30
        // request is made; other grants clear the message.
        // An interrupted request delivers empty arrays; it counts as cancelled.
        if (grantResults.length == 0) return;
        // The empty-array return above keeps index 0 in range.
        String permissionStr = permissions[0];;
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            if (requestCode==PermissionNewUtils.code_permission_READ_EXTERNAL_STORAGE){
                PermissionNewUtils.settingPermissionNew(PlayDaystudyActivity.this, PermissionNewUtils.code_permission_WRITE_EXTERNAL_STORAGE, setPermissionHandler);
            }else{
                getShowPermission ="";
            }

        } else {
            //提示权限申请失败
            if (permissionStr.equals(Manifest.permission.READ_EXTERNAL_STORAGE)){
                getShowPermission ="<strong>读取音频权限未授权</strong>:进入【我的】->【系统设置】->【权限设置】进行设置。";
            }else if (permissionStr.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                getShowPermission ="<strong>存储音频权限未授权</strong>:进入【我的】->【系统设置】->【权限设置】进行设置。";
            }

        }
        // One second later updatePermissions applies getShowPermission. A denied permission other
        // than the two storage ones leaves whatever text was set before.
        new Handler().postDelayed(updatePermissions, 1000);
    }


    /**
     * Receives permission steps from PermissionNewUtils with the activity in obj. An odd what is
     * taken as request code plus one, an even what as the code itself. Example: if the read code
     * is an even c, what c+1 triggers the write request, while what c puts the read explanation in
     * the panel at once.
     */
    @SuppressLint("HandlerLeak")
    Handler setPermissionHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            Activity mAct = (Activity)message.obj;
            Boolean showMsg =false;
            int setRequestCode =0;
            if ((message.what % 2) == 0) {
                showMsg = false;
                setRequestCode = message.what;
            } else {
                showMsg = true;
                setRequestCode = message.what-1 ;
            }

            if (showMsg){
                if (setRequestCode==PermissionNewUtils.code_permission_READ_EXTERNAL_STORAGE){
                    PermissionNewUtils.settingPermissionNew(mAct, PermissionNewUtils.code_permission_WRITE_EXTERNAL_STORAGE, setPermissionHandler);
                }
            }else{
                if (setRequestCode==PermissionNewUtils.code_permission_READ_EXTERNAL_STORAGE) {
                    getShowPermission = "<strong>获取读取权限说明</strong>：朗读学习，需要读取标准音频文件。";
                }else if (setRequestCode==PermissionNewUtils.code_permission_WRITE_EXTERNAL_STORAGE){
                    getShowPermission ="<strong>获取存储权限说明</strong>：朗读学习，需要缓存标准音频文件。";
                }
                // Unlike updatePermissions, this path shows the panel immediately, with no delay.
                LinearLayout layoutPermission=(LinearLayout)findViewById(R.id.layoutPermission);
                TextView tvShowMsg =(TextView)findViewById(R.id.tvShowMsg);
                layoutPermission.setVisibility(View.VISIBLE);
                tvShowMsg.setText(Html.fromHtml(getShowPermission));
            }
        }
    };

    /**
     * Reads getShowPermission when it runs, not when it was posted, so the latest text set by the
     * permission callbacks is what appears.
     */
    Runnable updatePermissions = new Runnable() {
        //提示内容为空则隐藏权限说明，否则显示提示内容
        @Override
        public void run() {
            LinearLayout layoutPermission=(LinearLayout)findViewById(R.id.layoutPermission);
            TextView tvShowMsg =(TextView)findViewById(R.id.tvShowMsg);
            if(CommFunClass.IsEmpty(getShowPermission)){
                layoutPermission.setVisibility(View.GONE);
            }else{
                layoutPermission.setVisibility(View.VISIBLE);
                tvShowMsg.setText(Html.fromHtml(getShowPermission));
            }
        }
    };

	/**
	 * @param pContext,上下文
	 * @param pId,主键ID
	 */
	public static void openPlayDaystudy(Activity pContext, String pId) {
		// The "pId" extra is the value getPlayStudy reads as the day id.
		Intent intent = new Intent(pContext, PlayDaystudyActivity.class);
		intent.putExtra("pId", pId);
		pContext.startActivity(intent);
	}
}
