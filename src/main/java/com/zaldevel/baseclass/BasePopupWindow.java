/*
 * Bottom-anchored popup that inflates a caller-given layout over a translucent black background.
 * The layout must contain views with ids layoutCancel and pop_layout: tapping layoutCancel closes
 * the popup, and releasing a touch above the top of pop_layout also closes it. showMenuBottom
 * places it at the bottom of the window, centered.
 */
package com.zaldevel.baseclass;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.zaldevel.utils.R;

/**
 * 底部弹出式
 */
public class BasePopupWindow extends PopupWindow {

    public View mMenuView;

    public BasePopupWindow(Activity context,int LayoutXmlID){

        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the layout's own root layout params are not applied; the
        // width and height set below decide the size.
        mMenuView = inflater.inflate(LayoutXmlID, null);
        //取消按钮
        LinearLayout layoutCancel = (LinearLayout) mMenuView.findViewById(R.id.layoutCancel);
        layoutCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //销毁弹出框
                dismiss();
            }
        });
        //设置弹出窗体的View
        this.setContentView(mMenuView);
        //设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置弹出窗体可点击
        this.setFocusable(true);
        //实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        //设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        //mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                //获取弹出布局的顶部坐标
                int top = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                //Action_UP检测，如果抬起手指时的焦点位在弹出窗口内，不执行任何动作，否则退出
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < top) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch on the root view, including those that do
                // not close the popup.
                return true;
            }
        });
    }

    /**
     * 列表底部弹出
     * @param parent
     */
    public void showMenuBottom(View parent){
        //代码中控制弹出窗体显示的位置
        this.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }


}
