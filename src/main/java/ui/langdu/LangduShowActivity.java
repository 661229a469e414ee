/*
 * Loads one reading text from the server on a worker thread, splits its content into paragraphs
 * and lists them. getLangduContext sends the request and posts a coded message to
 * getLangduShowhandler. That handler's success callback parses the XML reply into paragraph
 * entries and installs the adapter. When the paragraph pop screen returns RESULT_OK,
 * onActivityResult rebuilds the adapter from the list sent back, so scores written there appear in
 * the list.
 */
package ui.langdu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import app.calverio.AppConstants;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.views.MyListView;
import com.zaldevel.xmlparser.XmlUtils;
import com.zaldevel.yuwen.R;

import data.adapter.LangduShowAdapter;
import data.entity.XmlLangduShow;
import data.entity.XmlPlayContext;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LangduShowActivity extends BaseActivity {
    /**
     * onActivityResult takes a returned list only when the result carries this request code; the
     * same value is passed to the adapter.
     */
    public static final int Private_Activity_Result_Langdu = 10008;
    private TextView tvBack;
    private TextView tvTitle;
    private MyListView lvDatalist;
    private LangduShowAdapter langdushowAdapter;
    private String pLangduId;
    private String pLangduType;
    private HttpHandler getLangduShowhandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.langdu_langdushow);
        initView();
        initClick();
        initHandler();
        getLangduContext();
    }

    @Override
    protected void onResume() {
        // Redraws the rows when the screen comes back; the adapter stays null until a reply has
        // been parsed.
        if(langdushowAdapter != null){
            langdushowAdapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    @Override
    protected void onActivityResult(int pRequestCode, int pResultCode, Intent pData) {
        if (pResultCode == Activity.RESULT_OK) {
            try{
                // A returned list replaces the adapter outright. A failure such as null data is
                // swallowed and the old list stays. Non-OK results are dropped without reaching
                // super.
                if(pRequestCode == Private_Activity_Result_Langdu) {
                    List<XmlLangduShow> dataList = new ArrayList<>();
                    dataList = (List<XmlLangduShow>)pData.getSerializableExtra("datalist");
                    langdushowAdapter = new LangduShowAdapter(this,dataList,Private_Activity_Result_Langdu);
                    lvDatalist.setAdapter(langdushowAdapter);
                }else {
                    super.onActivityResult(pRequestCode, pResultCode, pData);
                }
            }catch (Exception ex){
            }
        }
    }

    private void initView(){
        tvBack = findViewById(R.id.tvBack);
        tvTitle = findViewById(R.id.tvTitle);
        lvDatalist = findViewById(R.id.lvDatalist);
    }

    private void initClick(){
        //返回
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LangduShowActivity.this.finish();
            }
        });
    }

    private void initHandler(){
        getLangduShowhandler  = new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerFail(boolean isProgress) {
            }
            @Override
            public void mHandlerSuccess(Object result, int code) {
                try{
                    // getBytes uses the platform default charset to turn the reply back into bytes
                    // for the XML parser.
                    InputStream stream = new ByteArrayInputStream(result.toString().getBytes());

                    XmlPlayContext showData = new XmlPlayContext();
                    XmlUtils.streamText2Model(stream, showData);

                    tvTitle.setText(showData.Title);
                    List<XmlLangduShow> pList = new ArrayList<>();
                    String pContext = showData.Context;
                    // Both '$' and '#' act as separators: "A$B#C" becomes "A#B#C", giving three
                    // paragraphs with pId 1, 2, 3 and pCount "3". String.split drops trailing
                    // empty parts, so "A#B#" gives two.
                    pContext = pContext.replace("$","#");
                    String pStringList[] = pContext.split("#");
                    for(int k=0; k<pStringList.length; k++) {
                        XmlLangduShow rowItem = new XmlLangduShow();
                        rowItem.pId = (k+1)+"";
                        rowItem.pCount = pStringList.length+"";
                        rowItem.pContext = pStringList[k];
                        // Only indexes 2000 and 5000 start as tested, with pTestScore 20000 and
                        // 50000; every other entry starts untested with "0".
                        if(k == 2000 || k == 5000) {
                            rowItem.pIsTest = "true";
                            rowItem.pTestScore = (10*k)+"";
                        }else{
                            rowItem.pIsTest = "false";
                            rowItem.pTestScore = "0";
                        }
                        pList.add(rowItem);
                    }

                    langdushowAdapter = new LangduShowAdapter(LangduShowActivity.this, pList,Private_Activity_Result_Langdu);
                    lvDatalist.setAdapter(langdushowAdapter);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    //数据读取
    private void getLangduContext(){
        pLangduId   = getIntent().getStringExtra("pId");
        pLangduType = getIntent().getStringExtra("pType");
        // The request runs off the main thread because Android forbids network access there; the
        // outcome returns through the handler's message.
        new Thread() {
            @Override
            public void run() {
                // Codes: 1 success with the body in returnResult, -1 no network, -4 a non-200
                // status, -3 any exception. returnResult stays null unless a 200 reply was read.
                int returnValue = 1;
                String returnResult = null;
                try {
                    Boolean isAvailable = NetworkUtils.getCacheNetState();
                    if (isAvailable) { //判断是否连接外网
                        BaseAppConfig appConfig = BaseApplication.getInstance().GetBaseAppConfig();
                        Map<String, Object> rootMap = new HashMap<String, Object>();
                        rootMap.put("UserID", appConfig.getSysID());
                        rootMap.put("LangduId", pLangduId);
                        rootMap.put("LangduType", pLangduType);
                        String tempXMLString = CommFunClass.getHttpRequestXML(rootMap);

                        // The request parameters travel as XML appended to the URL path, and the
                        // POST sends no body.
                        String appUrl = AppConstants.App_AppOprUrl + "SYuwen/getLangduContext/" + tempXMLString;

                        URL url = new URL(appUrl);
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.setRequestMethod("POST");

                        int code = 0;
                        // Only a 5000 ms read timeout is set; the connect timeout keeps the
                        // platform default.
                        connection.setReadTimeout(5000);
                        code = connection.getResponseCode();
                        if (code == HttpURLConnection.HTTP_OK) {
                            InputStream in = connection.getInputStream();
                            String str = CommFunClass.getUTF8String(in);
                            returnResult = str;
                            returnValue = 1;
                        } else {
                            returnValue = -4;
                        }
                    } else {
                        returnValue = -1;
                    }
                } catch (Exception e) {
                    returnValue = -3;
                    e.printStackTrace();
                }

                // The message carries the result code in what and the response text, or null, in
                // obj.
                Message msg = getLangduShowhandler.obtainMessage();
                msg.what = returnValue;
                msg.obj = returnResult;
                getLangduShowhandler.sendMessage(msg);
            }
        }.start();
    }

    //打开朗读界面
    public static void openLangduShow(Activity pContext, String pId, String pType){
        Intent intent=new Intent(pContext, LangduShowActivity.class);
        intent.putExtra("pId",pId);
        intent.putExtra("pType",pType);
        // Starts the screen without asking for a result.
        pContext.startActivity(intent);
    }
}
