package ui.mainfragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.yuwen.LoginActivity;
import com.zaldevel.yuwen.R;

import java.net.URLDecoder;

import ui.baseform.WeburlActivity;
import ui.langdu.KebenListActivity;
import ui.langdu.LangduListActivity;
import ui.langdu.PlayDaystudyActivity;

public class FragmentHome extends BackKeyFragment {

    private WebView wvContext;
    /**
     * Home page address, built once in onCreateView and loaded at the end of that method.
     */
    private String mainUrl;
    private ProgressBar pgBar;
    private TextView tvTitle;
    private TextView tvBack;
    private TextView tvMenu;

    /**
     * Every listener and client is installed before the loadUrl at the end, because callbacks from
     * the very first load already touch pgBar and tvBack.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.mainfragment_html, container, false);

        GlobalApp globalApp = GlobalApp.getGlobalApp();
        String verName = CommFunClass.getAppVerName(getContext(), getContext().getPackageName());
        // App_MainUrl is a format string that takes two arguments in order: the version name
        // CommFunClass reports for this package, then the market version held by GlobalApp.
        mainUrl = String.format(AppConstants.App_MainUrl, verName, globalApp.getMarketver());

        fragmenttype = "home";

        //进度条
        pgBar = (ProgressBar) view.findViewById(R.id.pgBar);

        //返回按钮
        tvBack = (TextView) view.findViewById(R.id.tvBack);
        // Visibility is chosen from the page being left, read before goBack. If the current URL
        // contains AppNotice.html, Daystudylist.html, _kecheng or _homedaystudy.com, the button is
        // hidden; otherwise it is shown. For example, pressing it on a Daystudylist.html page
        // hides it and then steps back one entry.
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = wvContext.getUrl();
                if (url.indexOf("AppNotice.html") > -1) {
                    tvBack.setVisibility(View.GONE);
                } else if (url.indexOf("Daystudylist.html") > -1) {
                    tvBack.setVisibility(View.GONE);
                } else if (url.indexOf("_kecheng") > -1) {
                    tvBack.setVisibility(View.GONE);
                } else if (url.indexOf("_homedaystudy.com") > -1) {
                    tvBack.setVisibility(View.GONE);
                } else {
                    tvBack.setVisibility(View.VISIBLE);
                }
                // goBack runs after the visibility check, so the check never sees the destination
                // URL.
                wvContext.goBack();
            }
        });

        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.main_title_home));

        tvMenu = (TextView) view.findViewById(R.id.tvMenu);
        Drawable drawableMenu = getResources().getDrawable(com.zaldevel.utils.R.drawable.nav_ic_help);
        tvMenu.setCompoundDrawablesWithIntrinsicBounds(drawableMenu, null, null, null);
        tvMenu.setVisibility(View.VISIBLE);
        tvMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Help opens in a separate WeburlActivity, so it adds nothing to wvContext's back
                // history.
                String helpUrl = String.format(AppConstants.App_ShownewsUrl, "11");
                WeburlActivity.openUrl(getActivity(), helpUrl, "应用帮助");
            }
        });

        wvContext = (WebView) view.findViewById(R.id.wvContext);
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

        //加入这个代码，将下载交给系统默认的浏览器
        wvContext.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Only http or https URLs go to an ACTION_VIEW intent for another app to fetch; a
                // null URL or any other scheme is ignored and nothing downloads.
                if (null != url && (url.startsWith("http://") || url.startsWith("https://"))) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }
            }
        });

        wvContext.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress below 5 is raised to 4 so the bar shows a sliver at the start: 0
                // becomes 4, while 37 stays 37. At exactly 100 the bar is hidden, and nothing in
                // this class shows it again.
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

        // Decides each navigation the page starts. A null URL or an exception during routing
        // returns false so the WebView handles it; every other path returns true after acting
        // itself.
        WebViewClient unfinishClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                if (url == null) return false;

                try {
                    // These schemes, plus mailto and tel links, open through ACTION_VIEW in
                    // whichever installed app claims them. If none does, startActivity throws
                    // ActivityNotFoundException and the catch below returns false.
                    if (url.startsWith("weixin://") || url.startsWith("aliplays://") || url.startsWith("tmast://") ||
                            url.startsWith("mailto:") || url.startsWith("tel:") || url.startsWith("tbopen://") || url.startsWith("taobao://")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    } else if (url.startsWith("zhappurl://")) {
                        if (url.indexOf("_kecheng.com") > -1) {
                            KebenListActivity.openKebenList(getActivity());
                        } else if (url.indexOf("_homedaystudy.com") > -1) {
                            String pid = CommFunClass.readValueFromUrlStrByParamName(url, "pid");
                            PlayDaystudyActivity.openPlayDaystudy(getActivity(), pid);
                        } else if (url.indexOf("_playdaystudy.com") > -1) {
                            String pid = CommFunClass.readValueFromUrlStrByParamName(url, "pid");
                            PlayDaystudyActivity.openPlayDaystudy(getActivity(), pid);
                        } else if (url.indexOf("_langdudetail.com") > -1) {
                            // This route requires login; a logged-out user goes to LoginActivity
                            // and the link is not retried. langduname is URL-decoded first, so
                            // "a%20b" arrives as "a b".
                            if (BaseApplication.getInstance().ifLogin()) {
                                String langduid = CommFunClass.readValueFromUrlStrByParamName(url, "langduid");
                                String langduname = CommFunClass.readValueFromUrlStrByParamName(url, "langduname");
                                LangduListActivity.openLangduList(getActivity(), langduid, URLDecoder.decode(langduname));
                            } else {
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                startActivity(intent);
                            }
                        }
                        return true;
                    }
                } catch (Exception e) {
                    return false;
                }

                // Reached only for ordinary URLs. Whichever branch matches, the back button is
                // made visible before the page loads in place in this WebView.
                if (url.indexOf("AppNotice.html") > -1) {
                    tvBack.setVisibility(View.VISIBLE);
                } else if (url.indexOf("Daystudylist.html") > -1) {
                    tvBack.setVisibility(View.VISIBLE);
                } else if (url.indexOf("_kecheng") > -1) {
                    tvBack.setVisibility(View.VISIBLE);
                } else if (url.indexOf("_homedaystudy.com") > -1) {
                    tvBack.setVisibility(View.VISIBLE);
                } else {
                    tvBack.setVisibility(View.VISIBLE);
                }

                webView.loadUrl(url);
                return true;
            }
        };

        wvContext.setWebViewClient(unfinishClient);

        // The first load starts only after unfinishClient and the progress callback are installed,
        // so the first page already goes through both.
        wvContext.loadUrl(mainUrl);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onBackPressed() {
        //返回true为拦截，返回false为不拦截
        return true;
    }
}
