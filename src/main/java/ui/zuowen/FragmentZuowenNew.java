/*
 * Fetches the course list for one fixed group and shows it, or shows a no-data message instead.
 * onCreateView binds the title, the empty-state text and the list, then calls getCourseList.
 * getCourseList first builds an HttpHandler whose callback parses the XML reply into course items,
 * then starts a background thread that posts the request and sends a state code and the reply body
 * through that handler. The handler field is assigned before the thread starts, so the thread
 * always finds it set.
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
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentZuowenNew extends BackKeyFragment {

    private TextView tvTitle;
    private TextView tvShowNoData;
    private MyListView lvDatalist;

    HttpHandler getCourseListhandler;
    CourseListAdapter courseAdapter;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mainfragment_course, container, false);
        // fragmenttype comes from BackKeyFragment; this fragment sets it to zuowen as it stands.
        fragmenttype = "zuowen";
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvShowNoData = (TextView) view.findViewById(R.id.tvShowNoData);
        lvDatalist = (MyListView) view.findViewById(R.id.lvDatalist);
        tvTitle.setText(getString(R.string.main_title_zuowen));
        // The request starts as soon as the view exists, so each newly created view fetches the
        // list again.
        getCourseList();
        return view;
    }


    private void getCourseList() {
        getCourseListhandler = new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerSuccess(Object resultModel, int what) {
                try {
                    // An empty XmlCourse goes to the parser with the reply bytes, and the returned
                    // list is then read as XmlCourse items.
                    XmlCourse xmlCourse = new XmlCourse();
                    List courseList  = XmlUtils.streamText2ModelList(
                            new ByteArrayInputStream(resultModel.toString().getBytes()), xmlCourse);
                    if (courseList != null) {
                        // Only the first item is checked: a SysID of "noData" hides the whole
                        // list. An empty list makes get(0) throw, and the catch below only prints
                        // it, so the views stay as they were.
                        xmlCourse = (XmlCourse) courseList.get(0);
                        if (xmlCourse.SysID.equals("noData")) {
                            tvShowNoData.setVisibility(View.VISIBLE);
                            lvDatalist.setVisibility(View.GONE);
                        } else {
                            tvShowNoData.setVisibility(View.GONE);
                            lvDatalist.setVisibility(View.VISIBLE);
                            // A new adapter is built on every successful reply rather than
                            // updating an existing one.
                            courseAdapter = new CourseListAdapter(getActivity(), courseList);
                            lvDatalist.setAdapter(courseAdapter);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void mHandlerFail(boolean objIsNull) {
            }
        });
        new Thread() {
            @Override
            public void run() {
                String resultMessage = null;
                // Outcomes are 1 for a 200 reply with its body in resultMessage, -4 for any other
                // status, -1 when the cached network state is off, and -3 when any step throws.
                // resultMessage stays null in every case but the first.
                int resultState = 0;
                try {
                    resultState = 1;
                    if (NetworkUtils.getCacheNetState()) {
                        Map xmlParams = new HashMap<>();
                        xmlParams.put("groupid","1");
                        // The encoded parameters are appended to the path, so the POST carries
                        // them in the URL and sends no body.
                        String requestInfo = AppConstants.App_AppComUrl + "Main/getCourse/"+CommFunClass.getHttpRequestXML(xmlParams);
                        URL url = new URL(requestInfo);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("POST");
                        // Only reading is limited to 5000 ms; no connect timeout is set.
                        conn.setReadTimeout(5000);
                        if (conn.getResponseCode() == 200) {
                            InputStream inStream = conn.getInputStream();
                            resultMessage = CommFunClass.getUTF8String(inStream);
                        } else {
                            resultState = -4;
                        }
                    } else {
                        resultState = -1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    resultState = -3;
                }
                // The message is sent on failure too, so each request reaches the handler exactly
                // once.
                Message msg = getCourseListhandler.obtainMessage();
                msg.what = resultState;
                msg.obj = resultMessage;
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
        return true;
    }

}
