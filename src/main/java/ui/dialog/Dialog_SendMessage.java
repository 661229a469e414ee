/*
 * Popup where the user types question or reply text and sends it to the server on a background
 * thread. getObject keeps one static instance and refreshes the show type and the two IDs on every
 * call. The save button checks the text, starts readSendMessage with the current IDs and closes at
 * once without waiting for the reply. dismiss clears the static instance so the next getObject
 * constructs a new popup.
 */
package ui.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.calverio.AppConstants;

import com.zaldevel.baseclass.BasePopupWindow;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.yuwen.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class Dialog_SendMessage extends BasePopupWindow {
    private int mShowType;
    private String mFriendID,mCreateID;
    public static Dialog_SendMessage popupWin = null; //实例化当前对象，调用时能够有防重复的功能

    public static Dialog_SendMessage getObject(Activity pContext, String pFriendID,String pCreateID, int pShowType) {
        if (null == popupWin) {
            popupWin = new Dialog_SendMessage(pContext, R.layout.dialog_sendmessage, pShowType);
        }

        // These are reassigned even when the instance is reused, so the click handler sends with
        // the values from the latest getObject call.
        popupWin.mShowType = pShowType;
        popupWin.mCreateID = pCreateID;
        popupWin.mFriendID = pFriendID;

        return popupWin;
    }

    /**
     * 构造方法，实现特定内容的布局
     */
    public Dialog_SendMessage(Activity context, int LayoutXmlID, int layoutType) {
        super(context, LayoutXmlID);

        //获取要控制的对象
        TextView tvFriendsName = (TextView) mMenuView.findViewById(R.id.tvTitle);

        // The title is chosen from layoutType only here, at construction: 1 gives the question
        // title, any other value the reply title.
        if (layoutType == 1) { //提交问题
            tvFriendsName.setText("问题内容");
        } else {               //提交回复
            tvFriendsName.setText("回复内容");
        }

        //设置按钮监听
        View.OnClickListener btnClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                EditText edtMContext = (EditText) mMenuView.findViewById(R.id.edtContext);

                // Empty text shows a toast chosen by mShowType and leaves the popup open so the
                // user can correct it.
                if (CommFunClass.IsEmpty(edtMContext.getText().toString())) {
                    if (mShowType==1) {
                        CommFunClass.showLongToast("反馈内容不能为空");
                    }else {
                        CommFunClass.showLongToast("回复内容不能为空");
                    }
                } else {
                    readSendMessage(edtMContext.getText().toString(), mCreateID, mFriendID);
                    dismiss();
                }
            }
        };

        View btnSave = mMenuView.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(btnClickListener);
    }

    /**
     * Runs on a new thread so the network call stays off the main thread; the text and IDs are
     * fixed when the button is pressed.
     */
    private void readSendMessage(final String pMContext, final String pCreateID, final String pFriendID) {
        new Thread() {
            public void run() {
                try {
                    //判断当前是否具备联网条件
                    if (NetworkUtils.getCacheNetState()) {

                        // 1.定义服务器的地址
                        Map<String, String> reqParams = new HashMap<String, String>();
                        //待传递的参数
                        reqParams.put("MContext", pMContext);
                        reqParams.put("CreateID", pCreateID);
                        reqParams.put("FriendID", pFriendID);

                        // The three parameters are turned into one string by getHttpRequestXML and
                        // appended to the URL path; the POST writes no body.
                        String vNetWorkUrl= AppConstants.App_AppComUrl+"Main/postSendMessage/"+ CommFunClass.getHttpRequestXML(reqParams);
                        URL url = new URL(vNetWorkUrl);
                        // 2.获取用于连接的HttpURLConnection对象
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                        // 3.设置请求的方式
                        conn.setRequestMethod("POST");


                        // 4.设置请求的超时时间
                        conn.setReadTimeout(5000);

                        //***** 以上都是固定的代码，就是传递参数
                        // 5.连接服务器，发送请求
                        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                            CommFunClass.showLongToast("发送失败，请稍后再试");
                    } else {
                        // No network, a non-200 response and any exception all end in the same
                        // failure toast; a successful send shows nothing.
                        CommFunClass.showLongToast("发送失败，请稍后再试");
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    // The user is told that the message did not go out.
                    CommFunClass.showLongToast("发送失败，请稍后再试");
                }
            }
        }.start();
    }

    @Override
    public void dismiss() {
        super.dismiss();

        popupWin = null; //在对话框关闭后，销毁对象
    }
}
