/*
 * Drop-down popup list built around BasePopupWindowMenuView, which shows the given texts and
 * reports a choice. That choice passes through onSelectValue to the caller's
 * OnPopupSelectListener, and then the popup closes itself. getInstance builds a new menu each time
 * and keeps the latest one in a static field.
 */
package com.zaldevel.baseclass;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.zaldevel.utils.R;

public class BasePopupWindowMenu extends PopupWindow {

    private OnPopupSelectListener mOnPopupSelectListener;
    /**
     * Holds only the most recent menu from getInstance; constructing the class directly does not
     * update it.
     */
    private static BasePopupWindowMenu service = null;
    private BasePopupWindowMenuView menuView;

    /**
     单例模式
     */
    public static BasePopupWindowMenu getInstance(Activity pContext, String[] showText, String[] selectIDs,String defaultID,
                                                  OnPopupSelectListener pOnPopupSelectListener) {
        // Each call builds the menu for its own activity, items, default and listener.
        service = new BasePopupWindowMenu(pContext, showText, selectIDs,defaultID,pOnPopupSelectListener);
        return service;
    }

    /**
     * 构造参数
     *
     * @param pContext
     * @param showText     显示的text
     * @param selectIDs    点击选择的值
     * @param defaultID    默认值
     * @param pOnPopupSelectListener
     */
    public  BasePopupWindowMenu(Activity pContext, String[] showText, String[] selectIDs,String defaultID,
                               OnPopupSelectListener pOnPopupSelectListener) {
        super(pContext);
        mOnPopupSelectListener = pOnPopupSelectListener;
        // 创建控件
        menuView = new BasePopupWindowMenuView(pContext, showText, selectIDs,defaultID);
        // onSelectValue is an instance field initializer, and those run right after
        // super(pContext) and before this body, so the listener passed here is already non-null.
        menuView.setOnSelectListener(onSelectValue);
        // 设置控件
        setContentView(menuView);
        // 设置宽高
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置动画
        setAnimationStyle(R.style.PopupWindowAnimation);
        // 设置可触
        setFocusable(true);
        // 设置窗口外部不可触摸
        setOutsideTouchable(false);
        // 设置背景色
        ColorDrawable dw = new ColorDrawable(0x00000000);
        setBackgroundDrawable(dw);
    }

    /**
     * 弹出菜单
     *
     * @param parent
     */
    public void showPopupMenu(View parent) {
        // Anchors the menu under the parent view's lower-left corner with no offset.
        showAsDropDown(parent, 0, 0);
    }

    /**
     * 控件消失
     */
    public void hidePopupMenu() {
        this.dismiss();
    }

    BasePopupWindowMenuView.OnSelectListener onSelectValue =
            new BasePopupWindowMenuView.OnSelectListener() {
                @Override
                public void getValue(String showText, String SelValue) {
                    // The listener may be null; the menu still closes after a selection.
                    if (mOnPopupSelectListener != null) {
                        mOnPopupSelectListener.getValue(showText, SelValue);
                    }
                    hidePopupMenu();
                }
            };

    public interface OnPopupSelectListener {
        void getValue(String Text, String SelValue);
    }

}
