/*
 * Shows a screen that loads three server values for the current user: an official-account name, an
 * image file name and a text shown in tvWorkUnit. Each value comes from its own background thread,
 * which posts a Message (what = status code, obj = response text or null) to an HttpHandler whose
 * callback parses the XML reply and fills the views. initHandler must run before getGzhName and
 * getGzhImage, because their threads send to handler fields it creates. Storage permissions are
 * asked in a chain, read first and then write, and getShowPermission holds the HTML notice shown
 * in the layoutPermission panel.
 */
package com.zaldevel.yuwen;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.calverio.AppConstants;
import app.calverio.PermissionNewUtils;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commhelper.OssHelper;
import com.zaldevel.commutils.BitmapUtil;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.xmlparser.XmlGetReturn;
import com.zaldevel.xmlparser.XmlUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import ui.baseform.WeburlActivity;

/**
 * 关注界面
 */
public class ConcernActivity extends BaseActivity {



    /**
     * Assigned inside getConcern just before that method starts its thread, so it is never null
     * when the thread posts to it.
     */
    HttpHandler concernhandler = null;
    /**
     * This field and the next stay null until initHandler runs; a fetch thread started earlier
     * would fail when it calls obtainMessage.
     */
    HttpHandler getGzhNamehandler = null;
    HttpHandler getGzhImagehandler = null;
    /**
     * Stays empty until the name reply is parsed, so a tap on tvGzhName before then copies an
     * empty string.
     */
    String gzhName = "";
    /**
     * Holds a full image URL built from App_HomePage and the file name the server returns.
     */
    String gzhImage = "";
    /**
     * HTML notice text for the permission panel; an empty value makes updatePermissions hide the
     * panel.
     */
    String getShowPermission="";
    Button btnClose;
    Button btnZhuan;
    TextView tvGzhName;
    TextView tvMemberNo;
    TextView tvWorkUnit;
    ImageView ivGzhImage;

    /**
     * Decodes msg.what by parity: an even value is treated as an error code as it stands, while an
     * odd value has 1 subtracted and is taken as a signal to ask again (for example 7 becomes 6
     * with the ask-again flag set).
     */
    Handler setPermissionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj is expected to carry the Activity that made the request; it is passed back
            // when the next permission is requested.
            Activity activity = (Activity) msg.obj;
            boolean ifNeedAgainGet = false;
            int permissionCode = msg.what;
            boolean isError = permissionCode % 2 == 0;
            if (!isError) {
                permissionCode = permissionCode - 1;
                ifNeedAgainGet = true;
            }
            if (ifNeedAgainGet) {
                //需要再次获取权限的
                if (permissionCode == PermissionNewUtils.code_permission_READ_EXTERNAL_STORAGE) {
                    // Chains the write request with the same handler, so its outcome comes back
                    // through this method as well. An odd code other than the read code does
                    // nothing.
                    PermissionNewUtils.settingPermissionNew(activity, PermissionNewUtils.code_permission_WRITE_EXTERNAL_STORAGE, setPermissionHandler);
                }
            } else {
                //错误信息提示
                if (permissionCode == PermissionNewUtils.code_permission_READ_EXTERNAL_STORAGE) {
                    // This notice and the next one only set text; the panel below is then shown at
                    // once, not after a delay through updatePermissions.
                    getShowPermission ="<strong>获取读取权限说明</strong>：朗读学习，需要读取标准音频文件。";
                } else if (permissionCode == PermissionNewUtils.code_permission_WRITE_EXTERNAL_STORAGE) {
                    getShowPermission ="<strong>获取存储权限说明</strong>：朗读学习，需要缓存标准音频文件。";
                }
                // If the code matches neither permission, the panel still opens and shows whatever
                // getShowPermission already held.
                LinearLayout layoutPermission = (LinearLayout) findViewById(R.id.layoutPermission);
                TextView tvShowMsg = (TextView) findViewById(R.id.tvShowMsg);
                layoutPermission.setVisibility(View.VISIBLE);
                tvShowMsg.setText(Html.fromHtml(getShowPermission));

            }
        }
    };

    /**
     * Posted one second after a permission result; it shows or hides the panel from the current
     * getShowPermission value.
     */
    Runnable updatePermissions = new Runnable() {
        @Override
        public void run() {
            LinearLayout layoutPermission = (LinearLayout) findViewById(R.id.layoutPermission);
            TextView tvShowMsg = (TextView) findViewById(R.id.tvShowMsg);
            if (CommFunClass.IsEmpty(getShowPermission)) {
                layoutPermission.setVisibility(View.GONE);
            } else {
                layoutPermission.setVisibility(View.VISIBLE);
                tvShowMsg.setText(Html.fromHtml(getShowPermission));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Starts the permission chain with the read code; results arrive through
        // setPermissionHandler or onRequestPermissionsResult.
        PermissionNewUtils.settingPermissionNew(this, PermissionNewUtils.code_permission_READ_EXTERNAL_STORAGE, setPermissionHandler);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_concern);
        // initView must come before initClick, because the listeners are attached to the views it
        // looks up.
        initView();
        initClick();
        // Creates the name and image handlers before the two fetches below start their threads
        // that post to them.
        initHandler();
        getGzhName();
        getGzhImage();
        getConcern();
    }

    private void initView() {
        btnClose = (Button) findViewById(R.id.btnClose);
        btnZhuan = (Button) findViewById(R.id.btnZhuan);
        tvGzhName = (TextView) findViewById(R.id.tvGzhName);
        tvMemberNo = (TextView) findViewById(R.id.tvMemberNo);
        tvWorkUnit = (TextView) findViewById(R.id.tvWorkUnit);
        ivGzhImage = (ImageView) findViewById(R.id.ivGzhImage);
    }

    private void initClick() {
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnZhuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fills the placeholder of App_ShownewsUrl with "2" and opens the result in
                // WeburlActivity.
                String tempStr=String.format(AppConstants.App_ShownewsUrl,"2");
                WeburlActivity.openUrl(ConcernActivity.this,tempStr,"怎么赚积分");
            }
        });
        tvGzhName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //实现文本复制功能
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the bare name held in gzhName, not the longer prompt text displayed in
                // tvGzhName.
                cm.setText(gzhName);
                CommFunClass.showShortToast("公众号名称已经拷贝，请在微信里搜索粘贴，搜索关注公众号");
            }
        });
        tvMemberNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //实现文本复制功能
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies whatever the view displays; before the reply arrives that is the layout's
                // initial text.
                cm.setText(tvMemberNo.getText().toString());
                CommFunClass.showShortToast("会员编号已经拷贝");
            }
        });
        tvWorkUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //实现文本复制功能
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(tvWorkUnit.getText().toString());
                CommFunClass.showShortToast("公众号码已经拷贝");
            }
        });
    }

    private void initHandler() {

        // Parses the reply XML into XmlGetReturn and uses its Return field as the account name.
        // Parse errors are printed, and the view keeps its previous text.
        getGzhNamehandler = new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerSuccess(Object strResult, int tag) {
                try {
                    //获取服务端的数据
                    XmlGetReturn getReturn = new XmlGetReturn();
                    //解析返回的xml信息
                    XmlUtils.streamText2Model(new ByteArrayInputStream(strResult.toString().getBytes()), getReturn);
                    gzhName = getReturn.Return;
                    // Wraps the name in 【】 inside a fixed prompt; the clipboard gets gzhName
                    // without the prompt.
                    tvGzhName.setText("关注微信公众号，并且绑定APP，获得1000积分奖励，公众号名:【" + gzhName + "】");
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void mHandlerFail(boolean result) {

            }
        });

        getGzhImagehandler = new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerSuccess(Object strResult, int tag) {
                try {
                    //获取服务端的数据
                    XmlGetReturn getReturn = new XmlGetReturn();
                    //解析返回的xml信息
                    XmlUtils.streamText2Model(new ByteArrayInputStream(strResult.toString().getBytes()), getReturn);
                    // For example a Return of "a.jpg" gives App_HomePage +
                    // "BSkin/AppRes/images/a.jpg", which setGzhImage then loads from cache or
                    // downloads.
                    gzhImage = AppConstants.App_HomePage +"BSkin/AppRes/images/"+getReturn.Return;
                    setGzhImage(ivGzhImage, gzhImage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void mHandlerFail(boolean result) {

            }
        });
    }

    private void getConcern() {
        // The handler is created here rather than in initHandler, and always before the thread
        // below that sends to it.
        concernhandler = new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerSuccess(Object strResult, int tag) {
                try {
                    //获取服务端的数据
                    XmlGetReturn getReturn = new XmlGetReturn();
                    //解析返回的xml信息
                    XmlUtils.streamText2Model(new ByteArrayInputStream(strResult.toString().getBytes()), getReturn);
                    // The member number comes from the local app config, not from the reply; only
                    // tvWorkUnit uses the parsed Return value.
                    tvMemberNo.setText(BaseApplication.getInstance().GetBaseAppConfig().getSysID());
                    tvWorkUnit.setText(getReturn.Return);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void mHandlerFail(boolean result) {

            }
        });

        // Status codes sent in msg.what: 1 when the server answers 200 with a body, -1 when the
        // cached network state is off, -3 on any exception, and -4 kept as the default for any
        // other response code.
        new Thread() {
            @Override
            public void run() {
                //默认系统繁忙中
                int handlerType = -4;
                String strResult = null;
                try {
                    //查看网络是否有效
                    if (NetworkUtils.getCacheNetState()) {
                        BaseAppConfig appConfig = BaseApplication.getInstance().GetBaseAppConfig();
                        Map<String, String> rawParams = new HashMap<String, String>();
                        rawParams.put("UserID", appConfig.getSysID());
                        String requestTemp = CommFunClass.getHttpRequestXML(rawParams);
                        //请求的url
                        String requestUrl = AppConstants.App_AppComUrl + "Main/getConcern/" + requestTemp;
                        URL url = new URL(requestUrl);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("POST");
                        // A read that stalls longer than 5000 ms throws, which lands in the catch
                        // and reports -3.
                        conn.setReadTimeout(5000);
                        if (conn.getResponseCode() == 200) {
                            InputStream inState = conn.getInputStream();
                            strResult = CommFunClass.getUTF8String(inState);
                            handlerType = 1;
                        }

                    } else {
                        //网络无效
                        handlerType = -1;
                    }
                } catch (Exception e) {
                    //超时处理
                    handlerType = -3;
                    e.printStackTrace();
                }

                //返回消息
                Message msg = concernhandler.obtainMessage();
                // obj stays null for every status except 1, so a callback that reads it must allow
                // for null.
                msg.what = handlerType;
                msg.obj = strResult;
                concernhandler.sendMessage(msg);
            }
        }.start();

    }
    /**
     * Follows the same request and status-code pattern as getConcern, against Main/getGzhName, and
     * posts to getGzhNamehandler.
     */
    private void getGzhName() {
        //异步处理
        new Thread() {
            @Override
            public void run() {
                //默认系统繁忙中
                int handlerType = -4;
                String strResult = null;
                try {
                    //查看网络是否有效
                    if (NetworkUtils.getCacheNetState()) {
                        BaseApplication baseApplication = BaseApplication.getInstance();
                        //自定义数据类型
                        Map<String, String> rawParams = new HashMap<String, String>();
                        rawParams.put("UserID", baseApplication.GetBaseAppConfig().getSysID());
                        String requestTemp = CommFunClass.getHttpRequestXML(rawParams);
                        //请求的url
                        String requestUrl = AppConstants.App_AppComUrl + "Main/getGzhName/" + requestTemp;
                        URL url = new URL(requestUrl);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("POST");
                        conn.setReadTimeout(5000);
                        if (conn.getResponseCode() == 200) {
                            InputStream inState = conn.getInputStream();
                            strResult = CommFunClass.getUTF8String(inState);
                            handlerType = 1;
                        }

                    } else {
                        //网络无效
                        handlerType = -1;
                    }
                } catch (Exception e) {
                    //超时处理
                    handlerType = -3;
                    e.printStackTrace();
                }

                //返回消息
                Message msg = getGzhNamehandler.obtainMessage();
                msg.what = handlerType;
                msg.obj = strResult;
                getGzhNamehandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Same pattern again for Main/getGzhImage; the reply holds only a file name, which the handler
     * turns into a URL.
     */
    private void getGzhImage() {
        //异步处理
        new Thread() {
            @Override
            public void run() {
                //默认系统繁忙中
                int handlerType = -4;
                String strResult = null;
                try {
                    //查看网络是否有效
                    if (NetworkUtils.getCacheNetState()) {
                        BaseApplication baseApplication = BaseApplication.getInstance();
                        //自定义数据类型
                        Map<String, String> rawParams = new HashMap<String, String>();
                        rawParams.put("UserID", baseApplication.GetBaseAppConfig().getSysID());
                        String requestTemp = CommFunClass.getHttpRequestXML(rawParams);
                        //请求的url
                        String requestUrl = AppConstants.App_AppComUrl + "Main/getGzhImage/" + requestTemp;
                        URL url = new URL(requestUrl);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("POST");
                        conn.setReadTimeout(5000);
                        if (conn.getResponseCode() == 200) {
                            InputStream inState = conn.getInputStream();
                            strResult = CommFunClass.getUTF8String(inState);
                            handlerType = 1;
                        }

                    } else {
                        //网络无效
                        handlerType = -1;
                    }
                } catch (Exception e) {
                    //超时处理
                    handlerType = -3;
                    e.printStackTrace();
                }

                //返回消息
                Message msg = getGzhImagehandler.obtainMessage();
                msg.what = handlerType;
                msg.obj = strResult;
                getGzhImagehandler.sendMessage(msg);
            }
        }.start();
    }


    /**
     * Caches the image under one fixed file name ending in "gzh.jpg_". Once that file exists, it
     * is shown and imageurl is not fetched again, whatever URL is passed in.
     */
    public void setGzhImage(final ImageView ivHeadIcon, final String imageurl) {
        //文件的本地路径
        final String imagePath = BitmapUtil.getFileDir(BaseApplication.SDcardCommDir, "ImageHead") + "gzh.jpg" + "_";
        //判断文件是否存在
        if (!new File(imagePath).exists()) {
            //采用OssHelper下载图片
            OssHelper.getUrlToImage(imageurl, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Only what == 1 is handled; any other result leaves the ImageView unchanged
                    // and writes no cache file.
                    if (msg.what == 1) {
                        Bitmap bitmap = (Bitmap) msg.obj;
                        ivHeadIcon.setImageBitmap(bitmap);
                        //保存图片
                        BitmapUtil.saveBitmap(bitmap, imagePath);
                    }
                }
            });
        } else {
            //直接读取本地图片
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 2 decodes at half width and half height, so a cached 400x400 image
            // loads as 200x200, while a fresh download is shown at full size.
            options.inSampleSize = 2;
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
            ivHeadIcon.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first permission and the first grant result are read. An interrupted request
        // delivers empty arrays; it counts as cancelled.
        if (grantResults.length == 0) return;
        // Branches below use the permission name on denial but the request code on grant.
        String mPermissionList = permissions[0];
        //如果权限通过
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // A granted read request moves the chain on to the write request; this callback
            // handles that result in turn.
            if (requestCode == PermissionNewUtils.code_permission_READ_EXTERNAL_STORAGE) {
                //读取外部权限
                PermissionNewUtils.settingPermissionNew(this, PermissionNewUtils.code_permission_WRITE_EXTERNAL_STORAGE, setPermissionHandler);
            } else {
                // Any other granted request clears the notice, so updatePermissions hides the
                // panel.
                getShowPermission="";
            }
        } else {
            // A denial of a permission other than these two leaves the notice text as it was.
            if (mPermissionList.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                getShowPermission ="<strong>读取音频权限未授权</strong>:" + "进入【我的】->【系统设置】->【权限设置】进行设置。";
            } else if (mPermissionList.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                getShowPermission ="<strong>存储音频权限未授权</strong>:" + "进入【我的】->【系统设置】->【权限设置】进行设置。";
            }
        }
        // The one-second delay lets updatePermissions apply whatever state the code above left in
        // getShowPermission.
        new Handler().postDelayed(updatePermissions, 1000);
    }
}
