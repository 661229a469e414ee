/*
 * Wraps the two-level region picker view in a full-width, content-height PopupWindow that drops
 * down below an anchor view. Each getInstance call builds a new popup and keeps the latest one in
 * a static field. The constructor hooks the view's selection callback to onSelectValue. That
 * callback passes the group position, code and name on to the caller's listener and then dismisses
 * the popup. Callers open the popup with showPopupMenu and can close it early with hidePopupMenu.
 */
package com.zaldevel.baseclass;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.zaldevel.utils.R;
import com.zaldevel.xmlparser.XmlKeyList;

import java.util.ArrayList;
import java.util.List;

/**
 * 地域列表弹出(POPUP)
 */
public class BasePopupWindowRegion extends PopupWindow {

	private BasePopupWindowRegionView menuView;
	/**
	 * Holds the most recently built popup, and each getInstance call replaces it.
	 */
	private static BasePopupWindowRegion service;
	private OnRegionSelectListener mOnRegionSelectListener;

	public BasePopupWindowRegion(Activity context,
			ArrayList<String> mGroups, final List<List<XmlKeyList>> mChildren, OnRegionSelectListener onselect) {
		super(context);
		mOnRegionSelectListener = onselect;
		menuView = new BasePopupWindowRegionView(context, mGroups, mChildren);
		// Field initializers run right after super(), so onSelectValue is already assigned when it
		// is handed to the view here.
		menuView.setOnSelectListener(onSelectValue);
		setContentView(menuView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setAnimationStyle(R.style.PopupWindowAnimation);
		setFocusable(true);
		setOutsideTouchable(false);
		setBackgroundDrawable(context.getResources().getDrawable(
				android.R.color.transparent));
	}

	/**
	 * Each call builds the popup for its own Activity, groups, children and listener.
	 */
	public static BasePopupWindowRegion getInstance(Activity pContext,
			ArrayList<String> mGroups, List<List<XmlKeyList>> mChildren, OnRegionSelectListener onselect) {
		service = new BasePopupWindowRegion(pContext, mGroups,
				mChildren, onselect);
		return service;
	}

	public interface OnRegionSelectListener {
		public void getValue(int groupPos, String showId, String showText);
	}

	BasePopupWindowRegionView.OnSelectListener onSelectValue = new BasePopupWindowRegionView.OnSelectListener() {
		public void getValue(int groupPos, String showId, String showText) {
			if (mOnRegionSelectListener != null) {
				mOnRegionSelectListener.getValue(groupPos, showId, showText);
			}
			// The popup closes after every pick, even when no listener was given.
			hidePopupMenu();
		}
	};

	public void showPopupMenu(View v) {
		showAsDropDown(v, 0, 0);
	}

	public void hidePopupMenu() {
		dismiss();
	}
}
