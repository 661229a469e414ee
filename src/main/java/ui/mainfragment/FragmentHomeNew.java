/*
 * Builds the home tab natively from two XML sources: first the bundled assets HeadInfo.xml and
 * HomeList.xml, then the same data fetched from the server. onCreateView runs initView, initClick
 * and initBase in that order, because the later two use the views initView looks up. initBase
 * renders the asset copies at once and posts getHomeData and getCourseList to run 10 ms later.
 * Each of those sends its HTTP result from a worker thread as a Message to an HttpHandler whose
 * callback re-renders the views.
 */
package ui.mainfragment;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.calverio.AppConstants;
import app.calverio.BackKeyFragment;
import app.calverio.GlobalApp;

import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commhelper.OssHelper;
import com.zaldevel.commutils.BitmapUtil;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.views.MyListView;
import com.zaldevel.xmlparser.XmlUtils;
import com.zaldevel.yuwen.R;
import com.zaldevel.yuwen.ShowAdActivity;

import data.adapter.LangduListAdapter;
import data.entity.XmlCourse;
import data.entity.XmlHomeData;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ui.baseform.WeburlActivity;
import ui.langdu.DaystudyListActivity;
import ui.langdu.PlayDaystudyActivity;

public class FragmentHomeNew extends BackKeyFragment {

    private TextView tvTitle;
    private MyListView lvDatalist;
    private TextView tvShowNoData;
    private TextView tvMenu;

    private LinearLayout layoutTw;//每天听抽查一篇课文点击进入每天听页面
    private LinearLayout layoutTwList;//点击进入程序每天听列表页面
    private TextView tvTwTitle;
    private TextView tvTwContext;

    private LinearLayout layoutAd;
    private LinearLayout layoutImage;
    private TextView tvShowTitle;
    private ImageView ivAdImage;

    HttpHandler getHomehandler;
    HttpHandler getLangduListhandler;
    LangduListAdapter langduAdapter;
    /**
     * Latest parsed home data, set first from the asset and then replaced by each server reply;
     * the ad click listeners read showAdID from whichever instance is current.
     */
    XmlHomeData homeXML;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mainfragment_home, container, false);

        fragmenttype = "home";

        initView(view);

        initClick();

        initBase();

        return view;
    }

    /**
     * Renders asset data synchronously so the tab has content before any network reply, then
     * schedules the server refresh. The two try blocks are independent: a failure in the head data
     * is printed and does not stop the list from loading.
     */
    private void initBase() {
        AssetManager assetManager = getActivity().getAssets();
        String textXml = "";

        try {
            //加载广告信息
            homeXML = new XmlHomeData();
            // The asset is read with one read into an array sized by available(), decoded with the
            // platform default charset, then turned back into bytes for the XML parser.
            InputStream fis = assetManager.open("HeadInfo.xml");
            byte[] bytes = new byte[fis.available()];
            fis.read(bytes);
            textXml = new String(bytes);
            XmlUtils.streamText2Model(new ByteArrayInputStream(textXml.getBytes()), homeXML);

            if (homeXML != null) {
                // The tag carries DaystudyId to the layoutTw listener, which calls toString on it
                // to get the pid, so it must be non-null by click time.
                layoutTw.setTag(homeXML.DaystudyId);
                tvTwTitle.setText(homeXML.DaystudyTitle);
                tvTwContext.setText(homeXML.DaystudySubTitle);

                // A showUpdate of "none" hides the help button and both ad layouts; a null
                // showUpdate throws here and the catch skips the rest of the head setup.
                if (homeXML.showUpdate.equals("none")) {
                    tvMenu.setVisibility(View.GONE);

                    layoutAd.setVisibility(View.GONE);
                    layoutImage.setVisibility(View.GONE);
                } else {
                    // Otherwise an ad appears only when the app config's getTuijian flag is set:
                    // showAdType "1" shows the text ad, and any other value shows the image ad.
                    if (BaseApplication.getInstance().GetBaseAppConfig().getTuijian()) {
                        if (homeXML.showAdType.equals("1")) {
                            layoutAd.setVisibility(View.VISIBLE);
                            // HTML for Html.fromHtml: showType in bold red, two non-breaking
                            // spaces, then plain showTitle. With showType "New" and showTitle
                            // "Poems", the line shows a red bold New followed by Poems.
                            String txtTitle = "<font color='#ff0000'><b>" + homeXML.showType + "</b></font>&nbsp;&nbsp;" + homeXML.showTitle;
                            tvShowTitle.setText(Html.fromHtml(txtTitle));
                        } else {
                            layoutImage.setVisibility(View.VISIBLE);

                            final String filePath = BitmapUtil.getFileDir(BaseApplication.SDcardCommDir, "AdImage");
                            // The cache name is the BitmapUtil directory plus "Ad_", the ad id and
                            // ".jpg_", so ad id 42 maps to Ad_42.jpg_. A new ad id therefore
                            // triggers a fresh download.
                            String imagePath = filePath + "Ad_" + homeXML.showAdID + ".jpg_";
                            if (!new File(imagePath).exists()) {
                                final String finalImagePath = imagePath;
                                // Created on the UI thread, so the bitmap is set there. It acts
                                // only on what == 1, taking the Bitmap from obj, showing it and
                                // saving it under the cache name so the next start decodes the
                                // file instead.
                                Handler ivAdHandler = new Handler() {
                                    public void handleMessage(Message msg) {
                                        if (msg.what == 1) {
                                            Bitmap bitmap = (Bitmap) msg.obj;
                                            ivAdImage.setImageBitmap(bitmap);
                                            BitmapUtil.saveBitmap(bitmap, finalImagePath);
                                        }
                                    }
                                };
                                OssHelper.getUrlToImage(homeXML.showImage, ivAdHandler);
                            } else {
                                // The cached file is decoded at sample size 2, so an 800x600 file
                                // becomes a 400x300 bitmap using a quarter of the memory; freshly
                                // downloaded bitmaps are shown unscaled.
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inSampleSize = 2;    //采样率为2，宽高各为原来的1/2
                                Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
                                ivAdImage.setImageBitmap(bitmap);
                            }
                        }
                    } else {
                        layoutAd.setVisibility(View.GONE);
                        layoutImage.setVisibility(View.GONE);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            //加载录音列表
            XmlCourse course = new XmlCourse();
            InputStream fis = assetManager.open("HomeList.xml");
            byte[] bytes = new byte[fis.available()];
            fis.read(bytes);
            textXml = new String(bytes);
            // A first element whose SysID is "noData" marks an empty list. An empty parsed list
            // makes get(0) throw; the catch below swallows that and leaves both views as inflated.
            List<XmlCourse> dataList = XmlUtils.streamText2ModelList(new ByteArrayInputStream(textXml.getBytes()), course);

            if (dataList != null) {
                String sysID = dataList.get(0).SysID;
                if (!sysID.equals("noData")) {
                    tvShowNoData.setVisibility(View.GONE);
                    lvDatalist.setVisibility(View.VISIBLE);

                    langduAdapter = new LangduListAdapter(getActivity(), dataList);
                    lvDatalist.setAdapter(langduAdapter);
                } else {
                    tvShowNoData.setVisibility(View.VISIBLE);
                    lvDatalist.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The 10 ms delay lets onCreateView return and the asset content draw before the network
        // threads start. The Runnable runs on the UI thread, so both HttpHandler objects are
        // created there.
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //获取服务器数据
                getHomeData();
                getCourseList();
            }
        }, 10);
    }

    /**
     * Looks up every view the rest of the class uses and shows the help button; must run before
     * initClick and initBase.
     */
    private void initView(View view) {
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvShowNoData = (TextView) view.findViewById(R.id.tvShowNoData);
        lvDatalist = (MyListView) view.findViewById(R.id.lvDatalist);

        tvMenu = (TextView) view.findViewById(R.id.tvMenu);
        Drawable drawableMenu = getResources().getDrawable(com.zaldevel.utils.R.drawable.nav_ic_help);
        tvMenu.setCompoundDrawablesWithIntrinsicBounds(drawableMenu, null, null, null);
        tvMenu.setVisibility(View.VISIBLE);

        layoutTw = (LinearLayout) view.findViewById(R.id.layoutTw);
        layoutTwList = (LinearLayout) view.findViewById(R.id.layoutTwList);
        tvTwTitle = (TextView) view.findViewById(R.id.tvTwTitle);
        tvTwContext = (TextView) view.findViewById(R.id.tvTwContext);

        layoutAd = (LinearLayout) view.findViewById(R.id.layoutAd);
        layoutImage = (LinearLayout) view.findViewById(R.id.layoutImage);
        tvShowTitle = (TextView) view.findViewById(R.id.tvShowTitle);
        ivAdImage = (ImageView) view.findViewById(R.id.ivAdImage);

        tvTitle.setText(getString(R.string.main_title_home));
    }

    private void initClick() {
        tvMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String helpUrl = String.format(AppConstants.App_ShownewsUrl, "11");
                WeburlActivity.openUrl(getActivity(), helpUrl, "应用帮助");
            }
        });

        layoutAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // homeXML is read at click time, so the ad opened comes from the latest parse, not
                // from the data shown when the listener was set.
                ShowAdActivity.openAd(getActivity(), homeXML.showAdID);
            }
        });

        layoutImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowAdActivity.openAd(getActivity(), homeXML.showAdID);
            }
        });

        layoutTw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String pid = view.getTag().toString();
                PlayDaystudyActivity.openPlayDaystudy(getActivity(), pid);
            }
        });

        layoutTwList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), DaystudyListActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * The handler field is assigned before the thread starts, so it is set before any message is
     * sent. A reply is parsed and rendered exactly as HomeList.xml is in initBase. mHandlerFail
     * does nothing, so the asset list stays if the fetch fails.
     */
    private void getCourseList() {
        getLangduListhandler = new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerSuccess(Object obj, int code) {
                try {
                    XmlCourse course = new XmlCourse();
                    List<XmlCourse> dataList = XmlUtils.streamText2ModelList(new ByteArrayInputStream(obj.toString().getBytes()), course);
                    if (dataList != null) {
                        String sysID = dataList.get(0).SysID;
                        if (!sysID.equals("noData")) {
                            tvShowNoData.setVisibility(View.GONE);
                            lvDatalist.setVisibility(View.VISIBLE);

                            langduAdapter = new LangduListAdapter(getActivity(), dataList);
                            lvDatalist.setAdapter(langduAdapter);
                        } else {
                            tvShowNoData.setVisibility(View.VISIBLE);
                            lvDatalist.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void mHandlerFail(boolean hideProgress) {
            }
        });

        new Thread() {
            @Override
            public void run() {
                Message msg = null;
                int what = 0;
                String content = null;
                try {
                    // Codes put in msg.what: 1 with the UTF-8 body in obj after HTTP 200, -4 for
                    // any other status, -1 when the cached network state is off, and -3 on an
                    // exception. obj is null for every code but 1.
                    boolean network = NetworkUtils.getCacheNetState();
                    if (network) {
                        GlobalApp globalApp = GlobalApp.getGlobalApp();

                        Map<String, String> paramsMap = new HashMap<String, String>();
                        paramsMap.put("marketver", globalApp.getMarketver());

                        // CommFunClass turns the parameter map into request text, which is
                        // appended to the URL path; the POST sends no body.
                        String reqText = CommFunClass.getHttpRequestXML(paramsMap);
                        String mainUrl = AppConstants.App_AppOprUrl + "SYuwen/getLangduList/";
                        mainUrl += reqText;
                        URL url = new URL(mainUrl);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("POST");
                        // Only the read wait is bounded, at 5000 ms.
                        conn.setReadTimeout(5000);
                        if (conn.getResponseCode() == 200) {
                            InputStream is = conn.getInputStream();
                            content = CommFunClass.getUTF8String(is);
                            what = 1;
                        } else {
                            what = -4;
                        }
                    } else {
                        what = -1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    what = -3;
                }
                // The message is sent whatever code was set, so the handler receives every
                // outcome, failures included.
                msg = getLangduListhandler.obtainMessage();
                msg.what = what;
                msg.obj = content;
                getLangduListhandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Same pattern as getCourseList for the home data. The reply replaces homeXML and is rendered
     * as HeadInfo.xml is in initBase, except that a showUpdate other than "none" makes the help
     * button visible again.
     */
    private void getHomeData() {
        getHomehandler = new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerSuccess(Object obj, int code) {
                try {
                    homeXML = new XmlHomeData();
                    XmlUtils.streamText2Model(new ByteArrayInputStream(obj.toString().getBytes()), homeXML);

                    if (homeXML != null) {
                        layoutTw.setTag(homeXML.DaystudyId);
                        tvTwTitle.setText(homeXML.DaystudyTitle);
                        tvTwContext.setText(homeXML.DaystudySubTitle);

                        if (homeXML.showUpdate.equals("none")) {
                            tvMenu.setVisibility(View.GONE);

                            layoutAd.setVisibility(View.GONE);
                            layoutImage.setVisibility(View.GONE);
                        } else {
                            tvMenu.setVisibility(View.VISIBLE);
                            if (BaseApplication.getInstance().GetBaseAppConfig().getTuijian()) {
                                if (homeXML.showAdType.equals("1")) {
                                    layoutAd.setVisibility(View.VISIBLE);
                                    String txtTitle = "<font color='#ff0000'><b>" + homeXML.showType + "</b></font>&nbsp;&nbsp;" + homeXML.showTitle;
                                    tvShowTitle.setText(Html.fromHtml(txtTitle));
                                } else {
                                    layoutImage.setVisibility(View.VISIBLE);

                                    final String filePath = BitmapUtil.getFileDir(BaseApplication.SDcardCommDir, "AdImage");
                                    String imagePath = filePath + "Ad_" + homeXML.showAdID + ".jpg_";
                                    if (!new File(imagePath).exists()) {
                                        final String finalImagePath = imagePath;
                                        Handler ivAdHandler = new Handler() {
                                            public void handleMessage(Message msg) {
                                                if (msg.what == 1) {
                                                    Bitmap bitmap = (Bitmap) msg.obj;
                                                    ivAdImage.setImageBitmap(bitmap);
                                                    BitmapUtil.saveBitmap(bitmap, finalImagePath);
                                                }
                                            }
                                        };
                                        OssHelper.getUrlToImage(homeXML.showImage, ivAdHandler);
                                    } else {
                                        BitmapFactory.Options options = new BitmapFactory.Options();
                                        options.inSampleSize = 2;    //采样率为2，宽高各为原来的1/2
                                        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
                                        ivAdImage.setImageBitmap(bitmap);
                                    }
                                }
                            } else {
                                layoutAd.setVisibility(View.GONE);
                                layoutImage.setVisibility(View.GONE);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void mHandlerFail(boolean hideProgress) {
            }
        });

        new Thread() {
            @Override
            public void run() {
                Message msg = null;
                int what = 0;
                String content = null;
                try {
                    boolean network = NetworkUtils.getCacheNetState();
                    if (network) {
                        GlobalApp globalApp = GlobalApp.getGlobalApp();
                        String versionName = CommFunClass.getAppVerName(getActivity(), getActivity().getPackageName());

                        Map<String, String> paramsMap = new HashMap<String, String>();
                        // Sends the platform name, the current version name and the market version
                        // as request parameters.
                        paramsMap.put("apptype", "android");
                        paramsMap.put("vername", versionName);
                        paramsMap.put("marketver", globalApp.getMarketver());

                        String reqText = CommFunClass.getHttpRequestXML(paramsMap);
                        String mainUrl = AppConstants.App_AppOprUrl + "SYuwen/getHomeInfo/";
                        mainUrl += reqText;
                        URL url = new URL(mainUrl);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("POST");
                        conn.setReadTimeout(5000);
                        if (conn.getResponseCode() == 200) {
                            InputStream is = conn.getInputStream();
                            content = CommFunClass.getUTF8String(is);
                            what = 1;
                        } else {
                            what = -4;
                        }
                    } else {
                        what = -1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    what = -3;
                }
                msg = getHomehandler.obtainMessage();
                msg.what = what;
                msg.obj = content;
                getHomehandler.sendMessage(msg);
            }
        }.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reports the back key as handled, the same result FragmentHome returns.
     */
    @Override
    public boolean onBackPressed() {
        return true;
    }
}
