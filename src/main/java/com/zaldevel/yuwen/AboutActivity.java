/*
 * Shows the About screen with the installed version name and lets the user check for a newer one.
 * Tapping the update row shows a progress indicator and starts a background thread. That thread
 * posts a request, reads the XML reply and sends its status code and text to abouthandler, which
 * is built in onCreate before any tap can arrive. The success callback parses the reply into
 * XmlGetAppver and compares its version name with the installed one. A match clears the
 * new-version warning and turns the row into a plain notice, while a mismatch raises the warning
 * and offers a dialog leading to the app market.
 */
package com.zaldevel.yuwen;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.calverio.AppConstants;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commhelper.AppWarnHelper;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.xmlparser.XmlGetAppver;
import com.zaldevel.xmlparser.XmlUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class AboutActivity extends BaseActivity {

    TextView tv_check_update;
    LinearLayout layout_check_update;  //检查更新按钮
    ImageView img_check_update; //检查更新图标
    private ImageView ivNew;
    TextView tvAppVerName;

    /**
     * Compared as exact text with the version name in the server reply.
     */
    private String getBeginVer;  //当前版本号

    TextView tvBack;

    /**
     * Receives the status message that the worker thread in getAppNewVer sends.
     */
    HttpHandler  abouthandler=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        tvBack= (TextView) this.findViewById(R.id.tvBack);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutActivity.this.finish();
            }
        });

        //检查更新事件
        img_check_update= (ImageView) this.findViewById(R.id.img_check_update);
        layout_check_update= (LinearLayout) this.findViewById(R.id.layout_check_update);
        layout_check_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAppNewVer();  //检查更新
            }
        });

        //是否显示检查新版本的小点点
        ivNew= (ImageView) this.findViewById(R.id.ivNew);

        //获取当前版本号
        getBeginVer=CommFunClass.getAppVerName(this,this.getPackageName());

        //显示当前版本号
        tvAppVerName= (TextView) this.findViewById(R.id.tvAppVerName);
        tvAppVerName.setText(getString(R.string.ver_currentver)+getBeginVer );
        tv_check_update= (TextView) this.findViewById(R.id.tv_check_update);

        //检查新版本
        abouthandler=new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerSuccess(Object result,int returnCode) {
                try {
                    XmlGetAppver mXmlObject=new XmlGetAppver();
                    // The reply string is turned back into bytes with the default charset and then
                    // parsed as UTF-8 by XmlUtils.
                    XmlUtils.streamText2Model(new ByteArrayInputStream(result.toString().getBytes()),mXmlObject);
                    // Any difference counts as an update, including a server version older than
                    // the installed one; a reply without VerName makes equals throw, and the catch
                    // below only logs it.
                    if(mXmlObject.VerName.equals(getBeginVer)==true){
                        AppWarnHelper.DeleteAppWarn(AppWarnHelper.AppWarnEnum.newver);
                        ivNew.setVisibility(View.GONE);
                        // Replacing the listener means later taps show the up-to-date toast
                        // without another network request.
                        layout_check_update.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CommFunClass.showShortToast(AboutActivity.this,  getString(R.string.ver_newappver));
                            }
                        });
                    }else{  //不是最新版本，提示去下载新版
                        //为管理类添加提示
                        AppWarnHelper.InsertAppWarn(AppWarnHelper.AppWarnEnum.newver);
                        ivNew.setVisibility(View.VISIBLE);
                        tv_check_update.setText(getResources().getString(R.string.ver_downupdte));
                        img_check_update.setImageResource(R.drawable.download24);
                        // A page that was left meanwhile shows no dialog.
                        if (!isFinishing())
                        new SweetAlertDialog(AboutActivity.this, SweetAlertDialog.NORMAL_TYPE)
                                .setTitleText("下载")
                                .setContentText("你的程序版本比较低，去应用市场下载新版本？")
                                .setCancelText("取消")
                                .setConfirmText("下载")
                                .showCancelButton(true)
                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismiss();
                                    }
                                })
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        // ACTION_VIEW on a market URI needs an installed app that
                                        // handles it; without one startActivity throws, and the
                                        // catch below turns that into a toast.
                                        Uri uri = Uri.parse("market://details?id="+  getPackageName());
                                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        try {
                                            startActivity(it);
                                        } catch (ActivityNotFoundException e) {
                                            CommFunClass.showShortToast(AboutActivity.this, "没有找到应用市场");
                                        }
                                        sDialog.dismiss();
                                    }
                                }).show();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after the try, so the progress indicator is hidden even when parsing or the
                // comparison throws.
                hiddenProgress();
            }
            @Override
            public void mHandlerFail(boolean ifHideProgress) {
                // When the flag is false the progress indicator stays visible.
                if(ifHideProgress)
                    hiddenProgress();
            }
        });

    }

    //检查新版本号
    private  void  getAppNewVer(){
        // The indicator shown here is hidden only by the handler callbacks set up in onCreate.
        showProgress(getString(R.string.Network_loadstring));
            new Thread(){
            @Override
            public void run() {
                int msgid=0;
                String data=null;
                try {
                    // Every branch assigns msgid, so one message is sent per check: 1 with the
                    // body, -1 with no network, -4 for a non-200 status, and -3 after any
                    // exception.
                    if (NetworkUtils.getCacheNetState()==true) {
                        Map<String,String> ht=new HashMap<String, String>();
                        ht.put("AppID","100001");
                        String urlPath = AppConstants.App_AppComUrl+"Main/GetAppVer/"+CommFunClass.getHttpRequestXML(ht);   //检查最新的版本号


                        URL url=new URL(urlPath);
                        HttpURLConnection conn= (HttpURLConnection) url.openConnection();  //打开连接
                        conn.setRequestMethod("POST");
                        // No request body is written; a read that exceeds 5000 ms throws and ends
                        // up as msgid -3.
                        conn.setReadTimeout(5000);  //读取超时5秒
                        if(conn.getResponseCode()==200) //连接成功
                        {
                            InputStream in =conn.getInputStream(); //拿到流,流中包含XML格式数据
                            // data is assigned only on this path, so the message object is null
                            // for every failure code.
                            data=CommFunClass.getUTF8String(in);
                            msgid=1;
                        }else{
                            msgid=-4;  //对方服务器出问题了
                        }
                    }else{
                        msgid=-1;  //没网络
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msgid=-3;  //抛异常
                }

                //发送更新数据
                Message msg=abouthandler.obtainMessage();
                msg.what=msgid;
                msg.obj=data;
                abouthandler.sendMessage(msg);
            }
        }.start();
    }
}
