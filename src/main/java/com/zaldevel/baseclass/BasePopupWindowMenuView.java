/*
 * Shows a single-choice list of display strings, where each display entry is paired with the entry
 * at the same position in a value array. The constructor inflates the list layout and preselects
 * the row whose value equals the given default. Each tapped row is passed to the registered
 * listener as its value first and its display text second.
 */
package com.zaldevel.baseclass;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zaldevel.utils.R;

/**
 * 通用显示选择列表
 */
public class BasePopupWindowMenuView extends RelativeLayout {
	private ListView mListView;
	private BasePopupWindowAdapter adapter;
	private String[] mItems, mItemsValue;
	private String mSelectValue;

	private OnSelectListener mOnSelectListener;

	public BasePopupWindowMenuView(Context context, String[] items,
			String[] itemsvalue, String defaultvalue) {
		super(context);
		init(context, items, itemsvalue, defaultvalue);
	}

	private void init(Context context, String[] items, String[] itemsvalue,
			String defaultvalue) {
		mItems = items;
		mItemsValue = itemsvalue;
		mSelectValue = defaultvalue;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.popup_view_list, this, true);
		mListView = (ListView) findViewById(R.id.listView);
		adapter = new BasePopupWindowAdapter(context, mItems,
				R.drawable.choose_item_check,
				R.drawable.popup_choose_item_selector);
		adapter.setTextSize(14);
		if (mSelectValue != null) {
			// Only the first value equal to the default is highlighted, and if none matches, no
			// row starts selected. When a default is given, every entry in mItemsValue must be
			// non-null.
			for (int i = 0; i < mItemsValue.length; i++) {
				if (mItemsValue[i].equals(mSelectValue)) {
					// The selection is set before the adapter is attached below.
					adapter.setSelectedPositionNoNotify(i);
					break;
				}
			}
		}
		mListView.setAdapter(adapter);
		adapter.setOnItemClickListener(new BasePopupWindowAdapter.OnItemClickListener() {
			public void onItemClick(View view, int position) {
				// Without a listener, taps do nothing. mItemsValue must be at least as long as
				// mItems, because the same position indexes both arrays.
				if (mOnSelectListener != null) {
					mOnSelectListener.getValue(mItemsValue[position],
							mItems[position]);
				}
			}
		});
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	public interface OnSelectListener {
		public void getValue(String show, String showvalue);
	}

}
