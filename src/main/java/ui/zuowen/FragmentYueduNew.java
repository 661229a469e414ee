/*
 * Lists group 2 courses in a native list instead of a WebView. onCreateView binds the views and
 * calls getCourseList. That method creates an HttpHandler with a callback, then starts a thread.
 * The thread POSTs to the getCourse endpoint, puts a return code in msg.what and the response body
 * in msg.obj, and sends the message to the handler. mHandlerSuccess parses the XML body into
 * XmlCourse items, then either fills the list through CourseListAdapter or shows the no-data text.
 */
package ui.zuowen;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.calverio.AppConstants;
import app.calverio.BackKeyFragment;

import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.views.MyListView;
import com.zaldevel.xmlparser.XmlUtils;
import com.zaldevel.yuwen.R;

import data.adapter.CourseListAdapter;
import data.entity.XmlCourse;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentYueduNew extends BackKeyFragment {

    private TextView tvTitle;
    private TextView tvShowNoData;
    private MyListView lvDatalist;
    CourseListAdapter courseAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mainfragment_course,container,false);

        fragmenttype = "yuedu";

        tvTitle = (TextView)view.findViewById(R.id.tvTitle);
        tvShowNoData = (TextView)view.findViewById(R.id.tvShowNoData);
        lvDatalist = (MyListView)view.findViewById(R.id.lvDatalist);

        tvTitle.setText(getString(R.string.main_title_yuedu));

        getCourseList();
        return view;
    }


    /**
     * Created before the thread starts, so the thread can obtain and send its message through it.
     */
    HttpHandler getCourseListhandler;
    private void getCourseList(){
        getCourseListhandler = new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerFail(boolean pShowMsg) {

            }

            @Override
            public void mHandlerSuccess(Object pEntity, int pFlag) {
                try{
                    XmlCourse model = new XmlCourse();
                    // The response string is turned back into bytes with the platform default
                    // charset before the XML is parsed.
                    List<XmlCourse> modelList = (List<XmlCourse>) XmlUtils.streamText2ModelList(new ByteArrayInputStream(pEntity.toString().getBytes()),model);
                    if(modelList != null){
                        // The server marks an empty result with one item whose SysID is "noData".
                        // An empty list would make get(0) throw, and the catch only logs it.
                        if(modelList.get(0).SysID.equals("noData")){
                            tvShowNoData.setVisibility(View.VISIBLE);
                            lvDatalist.setVisibility(View.GONE);
                        }else{
                            tvShowNoData.setVisibility(View.GONE);
                            lvDatalist.setVisibility(View.VISIBLE);
                            courseAdapter = new CourseListAdapter(getActivity(),modelList);
                            lvDatalist.setAdapter(courseAdapter);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        new Thread(){
            @Override
            public void run() {
                Message msg = getCourseListhandler.obtainMessage();
                // Return codes: 1 means a body was read, -1 means the cached network state is
                // offline, -3 means an exception, -4 means a status other than 200. Only code 1
                // has a non-null result.
                int returnCode = 0;
                String result = null;

                try{
                    if(NetworkUtils.getCacheNetState()){
                        Map param = new HashMap();
                        param.put("groupid","2");

                        // Parameters are encoded by getHttpRequestXML into the path, so the POST
                        // is sent with no body.
                        String httppath = AppConstants.App_AppComUrl + "Main/getCourse/"+CommFunClass.getHttpRequestXML(param);
                        URL url = new URL(httppath);
                        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                        urlConnection.setRequestMethod("POST");
                        // Only the read timeout is set, to 5000 ms; the connect timeout keeps its
                        // default.
                        urlConnection.setReadTimeout(5000);
                        if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
                            result = CommFunClass.getUTF8String(urlConnection.getInputStream());
                            returnCode = 1;
                        }else {
                            returnCode = -4;
                        }
                    }else{
                        returnCode = -1;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    returnCode = -3;
                }

                // Every path reaches this point, so the handler gets exactly one message per
                // request.
                msg.what = returnCode;
                msg.obj = result;
                getCourseListhandler.sendMessage(msg);
            }
        }.start();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onBackPressed() {
        // Returns true for every back press.
        return true;
    }
}
