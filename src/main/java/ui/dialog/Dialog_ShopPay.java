/*
 * Popup with two payment choices that sends an empty message to the caller's Handler, 2 for
 * layoutZfb and 3 for layoutWx, and then closes. getObject reuses one static instance and rebinds
 * the handler. dismiss clears the instance so the next call builds a new popup.
 */
package ui.dialog;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.zaldevel.baseclass.BasePopupWindow;
import com.zaldevel.yuwen.R;

public class Dialog_ShopPay extends BasePopupWindow {
    private Handler mOprPayHandler;

    public  static  Dialog_ShopPay popupWin  = null;                //实例化当前对象，调用时能够有防重复的功能
    public static Dialog_ShopPay getObject(Activity pContext, Handler pOprPayHandler) {
        if(null== popupWin) {
            popupWin=new Dialog_ShopPay(pContext, R.layout.dialog_shoppay);
        }
        popupWin.mOprPayHandler = pOprPayHandler;
        return popupWin;
    }

    public Dialog_ShopPay(Activity context, int LayoutXmlID) {
        super(context, LayoutXmlID);

        //设置按钮监听
        View.OnClickListener btnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Every click dismisses the popup; a view that matches neither ID sends no
                // message.
                if (v.getId() == R.id.layoutZfb ) {
                    mOprPayHandler.sendEmptyMessage(2);
                } else if (v.getId() == R.id.layoutWx ) {
                    mOprPayHandler.sendEmptyMessage(3);
                }

                dismiss();
            }
        };

        ((LinearLayout) mMenuView.findViewById(R.id.layoutZfb)).setOnClickListener(btnClickListener);
        ((LinearLayout) mMenuView.findViewById(R.id.layoutWx)).setOnClickListener(btnClickListener);
    }

    @Override
    public void dismiss() {
        super.dismiss();

        popupWin = null; //在对话框关闭后，销毁对象
    }
}
