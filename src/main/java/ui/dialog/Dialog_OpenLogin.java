/*
 * Popup offering four login choices that reports the chosen one to a caller's Handler as the
 * message's what value and then closes. getObject keeps a single static instance and rebinds the
 * handler on each call. dismiss clears that instance, so the next getObject builds a new popup.
 */
package ui.dialog;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.zaldevel.baseclass.BasePopupWindow;
import com.zaldevel.yuwen.R;

public class Dialog_OpenLogin extends BasePopupWindow  {
    private Handler mOprHandler;
    public  static  Dialog_OpenLogin popupWin  = null;                //实例化当前对象，调用时能够有防重复的功能

    public static Dialog_OpenLogin getObject(Activity pContext, Handler mHandler) {
        if(null== popupWin) {
            popupWin=new Dialog_OpenLogin(pContext, R.layout.dialog_openlogin);
        }
        // The handler is replaced on every call, so clicks report to the most recent caller; a
        // popup built with the constructor directly has no handler until getObject runs.
        popupWin.mOprHandler = mHandler;
        return popupWin;
    }

    public Dialog_OpenLogin(Activity context, int LayoutXmlID) {
        super(context, LayoutXmlID);

        //设置按钮监听
        View.OnClickListener btnClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                int vMsgWhat = 0;

                // Each registered layout maps to a code: layoutQQlogin 1, layoutWXlogin 2,
                // layoutWBlogin 3, layoutApplogin 4; 0 is left for any other view.
                if (v.getId() == R.id.layoutQQlogin) {
                    vMsgWhat=1;
                } else if (v.getId() == R.id.layoutWXlogin) {
                    vMsgWhat=2;
                } else if (v.getId() == R.id.layoutWBlogin) {
                    vMsgWhat=3;
                } else if (v.getId() == R.id.layoutApplogin) {
                    vMsgWhat=4;
                }


                // 将结果返回至主界面
                Message msg =  mOprHandler.obtainMessage();
                msg.what = vMsgWhat;
                mOprHandler.sendMessage(msg);

                dismiss(); //隐藏对话框
            }
        };

        mMenuView.findViewById(R.id.layoutQQlogin).setOnClickListener(btnClickListener);
        mMenuView.findViewById(R.id.layoutWXlogin).setOnClickListener(btnClickListener);
        mMenuView.findViewById(R.id.layoutWBlogin).setOnClickListener(btnClickListener);
        mMenuView.findViewById(R.id.layoutApplogin).setOnClickListener(btnClickListener);
    }

    @Override
    public void dismiss() {
        super.dismiss();

        popupWin = null; //在对话框关闭后，销毁对象
    }
}
