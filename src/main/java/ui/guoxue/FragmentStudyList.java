/*
 * Shows a paged list of study items for one guoxueId inside a pull-to-refresh scroll view, plus a
 * banner for the item last read. initData resets to page 1 and starts two independent requests,
 * each on its own thread. Each request posts its result through an HttpHandler to a callback that
 * updates the views: one fills readId and the banner, the other replaces or extends dataList
 * behind the adapter. Pulling down repeats initData, pulling up asks for the next page, and
 * tapping the banner opens StudyShowActivity with the current list.
 */
package ui.guoxue;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.calverio.AppConstants;
import app.calverio.GlobalApp;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.views.MyListView;
import com.zaldevel.xmlparser.XmlGetReturn;
import com.zaldevel.xmlparser.XmlUtils;
import com.zaldevel.yuwen.R;

import data.adapter.GuoxueDetailAdapter;
import data.entity.XmlLangduList;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentStudyList extends Fragment {
    TextView tvShowNoData,tvReadTitle;
    LinearLayout layout_Read;
    MyListView lvDatalist;  //数据列表
    GuoxueDetailAdapter gxDetailAdapter;
    PullToRefreshScrollView prsDataList;

    /**
     * readId and readTitle hold the last-read item, both "0" when the server reports none; readId
     * is passed on when the banner is tapped.
     */
    String readTitle,readId;
    /**
     * pageIndex is the page the next list request asks for: initData resets it to 1, each pull-up
     * raises it by one, and the callback reads it again to choose between replacing and appending.
     */
    int pageIndex=1;
    /**
     * dataList is the same list object the adapter was given, so appending to it and notifying the
     * adapter shows new rows without a new adapter.
     */
    List<XmlLangduList> dataList;
    String guoxueId,guoxueTitle;

    public FragmentStudyList(){
    }

    public FragmentStudyList(String gxId,String gxTitle){
        this.guoxueId = gxId;
        this.guoxueTitle = gxTitle;
        // The arguments keep both for a fragment that the system recreates with no arguments.
        Bundle args = new Bundle();
        args.putString("gxId", gxId);
        args.putString("gxTitle", gxTitle);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fields are reloaded from the arguments before initData runs, because its requests
        // read guoxueId.
        guoxueId = getArguments().getString("gxId");
        guoxueTitle = getArguments().getString("gxTitle");
        View view = inflater.inflate(R.layout.guoxue_fragmentlist, container, false);
        // Views must be found before initData, whose callbacks write to them, and before
        // initClick, which attaches listeners to them.
        initView(view);
        initData();
        initClick();
        return view;
    }

    private void initView(View mainView) {
        layout_Read = (LinearLayout) mainView.findViewById(R.id.layout_Read);
        tvReadTitle = (TextView) mainView.findViewById(R.id.tvReadTitle);
        tvShowNoData = (TextView) mainView.findViewById(R.id.tvShowNoData);
        prsDataList = (PullToRefreshScrollView) mainView.findViewById(R.id.prsDataList);
        lvDatalist = (MyListView) mainView.findViewById(R.id.lvDatalist);
    }

    private void initClick() {
        layout_Read.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Passes the current dataList and readId, so what the banner opens depends on
                // which requests have already returned.
                StudyShowActivity.openStudyShow(getActivity(),guoxueId,guoxueTitle,readId,dataList);
            }
        });

        //数据区下拉上拉控制
        prsDataList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                //重新获取数据
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // The page number is raised before the request so the callback sees a value above
                // 1 and appends; e.g. after pages 1 and 2, a pull-up asks for page 3.
                pageIndex++;
                getGuoxueDetailList();
            }
        });
    }

    /**
     * Resetting pageIndex to 1 before the list request makes its callback replace dataList and
     * build a new adapter instead of appending; the last-read request is also repeated on every
     * pull-down.
     */
    private void initData() {
        //默认页面从1开始
        pageIndex=1;

        //获取上次阅读
        getGuoxueLastRead();

        //获取列表页详情
        getGuoxueDetailList();
    }

    private void getGuoxueLastRead() {
        HttpHandler getDatahandler = new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerSuccess(Object obj, int returnCode) {
                try {
                    XmlGetReturn xgr = new XmlGetReturn();
                    // The response text is parsed into an XmlGetReturn, whose Return field is
                    // either "0" or an ID and a title joined by '#'.
                    XmlUtils.streamText2Model(new ByteArrayInputStream(obj.toString().getBytes()), xgr);

                    if (xgr.Return.equals("0")) {
                        readId = "0";
                        readTitle = "0";

                        //未找到上次阅读列表
                        layout_Read.setVisibility(View.GONE);
                    } else {
                        // The part before '#' is the ID and the part after it the title: a Return
                        // of "12#Poem" gives readId "12" and shows "Poem" in the banner.
                        String[] readInfo=xgr.Return.split("#");
                        readId = readInfo[0];
                        readTitle = readInfo[1];
                        tvReadTitle.setText(readTitle);

                        //找到了上次阅读列表
                        layout_Read.setVisibility(View.VISIBLE);
                    }
                } catch (Exception ex){
                    ex.printStackTrace();
                }
            }

            @Override
            public void mHandlerFail(boolean ifHideProgress) {
            }
        });

        new Thread() {
            public void run() {
                String strData = null;      //联网获取返回数据字符串
                int    flagInt = -2;         //返回数据情况 > 0：正常数据  -1：网络未开启   -2：其他未知错误  -3：超时错误   -4：服务端或网络故障

                try {
                    //判断当前是否具备联网条件
                    if (NetworkUtils.getCacheNetState()) {
                        //获取全局变量内相关信息
                        BaseAppConfig appConfig = GlobalApp.getGlobalApp().GetBaseAppConfig();

                        //1.定义服务器的地址
                        Map<String, String> reqParams = new HashMap<String, String>();
                        //待传递的参数
                        reqParams.put("UserID", appConfig.getSysID());     //传递了用户参数
                        // guoxueId is read on this thread when it runs; the user's ID comes from
                        // the app-wide config.
                        reqParams.put("GuoxueId", guoxueId);

                        // The parameters are encoded by getHttpRequestXML and appended to the URL
                        // path; the POST writes no body, and reading waits at most 5000 ms.
                        String vNetWorkUrl= AppConstants.App_AppOprUrl+"SGuoxue/getLastRead/"+ CommFunClass.getHttpRequestXML(reqParams);
                        URL url = new URL(vNetWorkUrl);

                        //2.获取用于连接的HttpURLConnection对象
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                        //3.设置请求的方式
                        conn.setRequestMethod("POST");

                        //4.设置请求的超时时间
                        conn.setReadTimeout(5000);

                        //***** 以上都是固定的代码，就是传递参数
                        //5.连接服务器，根据响应码判断是否成功
                        if (conn.getResponseCode() == 200) {  //表示求情和响应成功
                            InputStream is = conn.getInputStream();  //获取到服务器返回过来的流对象

                            //得到反馈字符串
                            strData = CommFunClass.getUTF8String(is);
                            flagInt = 1;
                        } else {
                            flagInt = -4;
                        }
                    } else {
                        flagInt = -1;
                    }
                } catch (Exception ex) {
                    flagInt = -3;
                    ex.printStackTrace();
                }

                // Every outcome, failure included, is sent as one message: what carries the status
                // code and obj the response text, which stays null unless the status is 1.
                Message msg = getDatahandler.obtainMessage();   //定义一个Message
                msg.what = flagInt;                             //表明信息的表识
                msg.obj = strData;                              //存放服务器返回过来的数据
                getDatahandler.sendMessage(msg);                //发送消息到主线程中
            }
        }.start();
    }

    private void getGuoxueDetailList() {
        HttpHandler getDatahandler = new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerSuccess(Object obj, int returnCode) {
                try {
                    XmlLangduList vReadModelList = new XmlLangduList();
                    // The response is parsed into a list of XmlLangduList, one per returned row.
                    List<XmlLangduList> tmpDataList = (List) XmlUtils.streamText2ModelList(new ByteArrayInputStream(obj.toString().getBytes()), vReadModelList);

                    // A first row whose SysID is "noData" marks an empty result: the views and
                    // dataList are left unchanged, so a pull-up past the last page adds nothing.
                    if (tmpDataList != null && !tmpDataList.get(0).SysID.equals("noData")) {
                        tvShowNoData.setVisibility(View.GONE);
                        lvDatalist.setVisibility(View.VISIBLE);

                        // Page 1 replaces the list and builds a fresh adapter around it; later
                        // pages append to that list instead.
                        if (pageIndex == 1) {
                            dataList = tmpDataList;
                            gxDetailAdapter=new GuoxueDetailAdapter(getActivity(),dataList,guoxueId,guoxueTitle);
                            lvDatalist.setAdapter(gxDetailAdapter);
                        } else {
                            if (tmpDataList.size() > 0) {
                                //将新数据追加到原数据中
                                for (int n = 0; n < tmpDataList.size(); n++) {
                                    dataList.add(tmpDataList.get(n));
                                }
                                gxDetailAdapter.notifyDataSetChanged();//数据变量改变，通知适配器更新数据

                                //加载下一页后自动滚动少许
                                prsDataList.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Posted so the scroll runs after the list has laid out
                                        // its new rows; it moves down by the wrapper's current
                                        // scroll offset plus dip2px of 100, e.g. an offset of 0
                                        // and a dip2px result of 300 scrolls 300 px.
                                        prsDataList.getRefreshableView().scrollBy(0, prsDataList.getScrollY() + CommFunClass.dip2px(getActivity(), 100));
                                    }
                                });
                            }
                        }
                    }
                } catch (Exception ex){
                    ex.printStackTrace();
                }
                //结束下拉刷新
                new ListViewRefresh().execute();
            }

            @Override
            public void mHandlerFail(boolean ifHideProgress) {
            }
        });

        new Thread() {
            public void run() {
                String strData = null;      //联网获取返回数据字符串
                int    flagInt = -2;         //返回数据情况 > 0：正常数据  -1：网络未开启   -2：其他未知错误  -3：超时错误   -4：服务端或网络故障

                try {
                    //判断当前是否具备联网条件
                    if (NetworkUtils.getCacheNetState()) {
                        //获取全局变量内相关信息
                        BaseAppConfig appConfig = GlobalApp.getGlobalApp().GetBaseAppConfig();

                        //1.定义服务器的地址
                        Map<String, String> reqParams = new HashMap<String, String>();
                        //待传递的参数
                        reqParams.put("UserID", appConfig.getSysID());     //传递了用户参数
                        reqParams.put("LangduID", guoxueId);
                        // pageIndex is read when this thread runs and sent as text, e.g. "2" for
                        // the second page.
                        reqParams.put("PageIndex", ""+pageIndex);

                        // The request has the same shape as in getGuoxueLastRead, but the list ID
                        // goes under the LangduID key, with the page number alongside.
                        String vNetWorkUrl= AppConstants.App_AppOprUrl+"SGuoxue/getGuoxueDetailList/"+ CommFunClass.getHttpRequestXML(reqParams);
                        URL url = new URL(vNetWorkUrl);

                        //2.获取用于连接的HttpURLConnection对象
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                        //3.设置请求的方式
                        conn.setRequestMethod("POST");

                        //4.设置请求的超时时间
                        conn.setReadTimeout(5000);

                        //***** 以上都是固定的代码，就是传递参数
                        //5.连接服务器，根据响应码判断是否成功
                        if (conn.getResponseCode() == 200) {  //表示求情和响应成功
                            InputStream is = conn.getInputStream();  //获取到服务器返回过来的流对象

                            //得到反馈字符串
                            strData = CommFunClass.getUTF8String(is);
                            flagInt = 1;
                        } else {
                            flagInt = -4;
                        }
                    } else {
                        flagInt = -1;
                    }
                } catch (Exception ex) {
                    flagInt = -3;
                    ex.printStackTrace();
                }

                // As in getGuoxueLastRead, the status goes in what and the text, null on failure,
                // in obj.
                Message msg = getDatahandler.obtainMessage();   //定义一个Message
                msg.what = flagInt;                             //表明信息的表识
                msg.obj = strData;                              //存放服务器返回过来的数据
                getDatahandler.sendMessage(msg);                //发送消息到主线程中
            }
        }.start();
    }

    /**
     * Ends the pull-to-refresh state. It is started at the end of the list callback whether
     * parsing worked or not, and since doInBackground does nothing, onPostExecute runs on the main
     * thread soon after that callback returns.
     */
    private class ListViewRefresh extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            prsDataList.onRefreshComplete();        //结束刷新状态
        }
    }
}
