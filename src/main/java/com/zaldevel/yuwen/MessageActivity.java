/*
 * Shows the user's message list with paging driven by a pull-to-refresh scroll view. Each load
 * runs getSendMessage on a worker thread, which sends the user's SysID and the MessageID cursor,
 * then hands the response text and a status code to getMessagehandler. The success callback parses
 * the XML into XmlMessage rows and either replaces or extends the adapter's list. It then advances
 * MessageID to the last row's SysID, so that the next pull-up asks for the rows that follow.
 * Pulling down resets the cursor to "0" and starts again from the first page.
 */
package com.zaldevel.yuwen;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.calverio.AppConstants;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.views.MyListView;
import com.zaldevel.xmlparser.XmlUtils;

import data.adapter.MessageListAdapter;
import data.entity.XmlMessage;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ui.dialog.Dialog_SendMessage;

/**
 * 界面：消息页面
 */
public class MessageActivity extends BaseActivity {
    TextView tvBack,tvMenu,tvHint,tvShowNoData;
    LinearLayout layoutHint;
    PullToRefreshScrollView prsDataList;
    MyListView lvDatalist;
    /**
     * Receives the outcome of every request made by getSendMessage; it is created in initHandler
     * before the first request is sent.
     */
    HttpHandler getMessagehandler = null;
    List<XmlMessage> dataList;
    MessageListAdapter messageAdapter;
    /**
     * Paging cursor: "0" means a first load. Otherwise it holds the SysID of the last row
     * received, which is sent as the MessageID parameter.
     */
    String MessageID = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        initView();
        initClick();
        initHandler();
        getFirstSendMessage();
        // The hint bar hides itself 60000 ms (one minute) after the screen is created.
        new Handler().postDelayed(CloseHint,60000);
    }

    private void initView() {
        tvBack = (TextView) findViewById(R.id.tvBack);
        tvMenu = (TextView) findViewById(R.id.tvMenu);

        tvHint = (TextView) findViewById(R.id.tvHint);
        layoutHint = (LinearLayout) findViewById(R.id.layoutHint);
        tvShowNoData = (TextView) findViewById(R.id.tvShowNoData);

        prsDataList = (PullToRefreshScrollView)findViewById(R.id.prsDataList);
        lvDatalist = (MyListView)findViewById(R.id.lvDatalist);
    }

    Runnable CloseHint = new Runnable() {
        @Override
        public void run() {
            layoutHint.setVisibility(View.GONE);
        }
    };

    private void initHandler() {
        getMessagehandler = new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerSuccess(Object obj, int returnCode) {
                try {
                    XmlMessage model = new XmlMessage();
                    InputStream is = new ByteArrayInputStream(obj.toString().getBytes());
                    List<XmlMessage> dataList_temp = XmlUtils.streamText2ModelList(is,model);
                    // A null list, or one whose first row has SysID "noData", is treated as no new
                    // rows, and the list stays as it is.
                    if(dataList_temp!=null &&!dataList_temp.get(0).SysID.equals("noData")){
                        tvShowNoData.setVisibility(View.GONE);
                        lvDatalist.setVisibility(View.VISIBLE);
                        //第一次加载
                        if(MessageID.equals("0")) {
                            // On a first load the adapter is rebuilt around the new list, so a
                            // pull-down replaces rows rather than adding to them.
                            dataList = dataList_temp;
                            messageAdapter = new MessageListAdapter(MessageActivity.this, dataList,
                                    BaseApplication.getInstance().GetBaseAppConfig().getSysID());
                            lvDatalist.setAdapter(messageAdapter);
                            MessageID = dataList_temp.get(dataList_temp.size()-1).SysID;
                        }else {
                            // Later pages are appended in order to the same list the adapter
                            // holds. The cursor then moves to the new last row, e.g. rows 21–40
                            // leave MessageID at row 40's SysID.
                            if (dataList_temp.size() > 0) {
                                for (int i=0 ; i<dataList_temp.size() ; i++)
                                    dataList.add(dataList_temp.get(i));
                                messageAdapter.notifyDataSetChanged();
                                MessageID = dataList_temp.get(dataList_temp.size() - 1).SysID;
                                prsDataList.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Runs after layout so the new rows are measured. It
                                        // scrolls by the current scrollY plus dip2px of 100,
                                        // moving the view onto the appended rows.
                                        prsDataList.getRefreshableView().scrollBy(0, prsDataList.getScrollY()+ CommFunClass.dip2px(MessageActivity.this,100));
                                    }
                                });
                            }
                        }
                    }
                }catch (Exception e){ e.printStackTrace(); }
                // Runs whether or not parsing succeeded, so the pull spinner always stops.
                new ListViewRefresh().execute();
            }
            @Override
            public void mHandlerFail(boolean objIsNull) {
                // A failed request stops the pull spinner too.
                new ListViewRefresh().execute();
            }
        });
    }

    private void initClick() {
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MessageActivity.this, FreebackActivity.class);
                startActivity(intent);
            }
        });

        tvMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog_SendMessage.getObject(MessageActivity.this,"10000", BaseApplication.getInstance().GetBaseAppConfig().getSysID(),1).showMenuBottom(v);
            }
        });
        prsDataList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                getFirstSendMessage();
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                getSendMessage();
            }
        });
    }


    /**
     * Its background step does nothing. onPostExecute runs on the UI thread, which calls
     * onRefreshComplete after the current callback has returned.
     */
    private class ListViewRefresh extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {return null;}
        @Override
        protected void onPostExecute(final Void result) {
            prsDataList.onRefreshComplete();
        }
    }

    /**
     * Resetting the cursor first makes the request and the success callback treat the result as a
     * fresh first page.
     */
    private void getFirstSendMessage(){
        MessageID ="0";
        getSendMessage();
    }

    private void getSendMessage() {
        new Thread() {
            public void run() {
                // Status codes: 1 for HTTP 200 with a body, -4 for any other status, -1 when the
                // cached network state is down, and -3 on any exception. result stays null unless
                // the code is 1.
                String result = null;
                int returnCode = 0;
                try {
                    if (NetworkUtils.getCacheNetState()) {
                        //网络情况良好，进行下一步操作
                        BaseApplication baseApplication = BaseApplication.getInstance();
                        Map<String, String> Param = new HashMap<String, String>();
                        Param.put("UserID", baseApplication.GetBaseAppConfig().getSysID());
                        // MessageID is read on this worker thread when the request is sent, so it
                        // carries the cursor left by the last completed load.
                        Param.put("MessageID", MessageID);
                        // The parameters are encoded into the URL path by getHttpRequestXML, and
                        // the POST carries no body.
                        String requestUrl = AppConstants.App_AppComUrl + "Main/getSendMessage/" + CommFunClass.getHttpRequestXML(Param);
                        URL url = new URL(requestUrl);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("POST");
                        conn.setReadTimeout(5 * 1000);
                        int code = conn.getResponseCode();
                        if (code == 200) {
                            InputStream inputStream = conn.getInputStream();
                            result = CommFunClass.getUTF8String(inputStream);
                            returnCode = 1;
                        }else
                            returnCode =-4;//没有读取到响应数据

                    }else returnCode = -1;//网络不畅通
                } catch (Exception e) { e.printStackTrace(); returnCode = -3;}
                // The message goes through the handler rather than being handled on this thread,
                // so the adapter and views are only touched where the handler runs.
                Message msg = getMessagehandler.obtainMessage();
                msg.what = returnCode;
                msg.obj = result;
                getMessagehandler.sendMessage(msg);
            }
        }.start();
    }
}
