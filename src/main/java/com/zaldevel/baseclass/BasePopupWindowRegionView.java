/*
 * Two lists pick a region group and then an entry in it. The left list shows mGroups, and the
 * right list shows the KeyName of each entry in one group of mChildren. childrenItem is handed to
 * the right adapter once and is then cleared and refilled in place, while groupId records which
 * group it currently holds. A tap on the right list looks up the KeyCode whose KeyName matches and
 * reports group, code and name to the listener. updateShowText preselects both lists from display
 * texts.
 */
package com.zaldevel.baseclass;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zaldevel.utils.R;
import com.zaldevel.xmlparser.XmlKeyList;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BasePopupWindowRegionView extends LinearLayout {

	private ListView regionListView;
	private ListView plateListView;
	private BasePopupWindowAdapter areaListViewAdapter;
	private BasePopupWindowAdapter plateListViewAdapter;

	private ArrayList<String> mGroups = new ArrayList<String>();
	/**
	 * This list is refilled in place, never replaced, so it stays the same object that was given
	 * to the right adapter.
	 */
	private LinkedList<String> childrenItem = new LinkedList<String>();
	private List<List<XmlKeyList>> mChildren = new ArrayList<List<XmlKeyList>>();

	/**
	 * Together with tBlockPosition, this holds the rows that setDefaultSelect scrolls to.
	 */
	private int tAreaPosition = 0;
	private int tBlockPosition = 0;
	/**
	 * Index into mChildren of the group whose names childrenItem currently holds; tap lookups on
	 * the right list depend on it.
	 */
	public int groupId = 0;

	/**
	 * 外部通过调用此函数来更新显示显示文本，弹出该组件时显示的默认地域文本
	 * 
	 * @param tArea
	 *            默认地域的文本
	 * @param tBlock
	 *            默认板块的文本
	 */
	public void updateShowText(String tArea, String tBlock) {
		// If either text is null, nothing changes. The group is matched by exact equals, and the
		// block is compared against the trimmed tBlock, e.g. " East " matches a row named "East".
		if (tArea != null && tBlock != null) {
			int groupCount = mGroups.size();
			for (int i = 0; i < groupCount; i++) {
				if (mGroups.get(i).equals(tArea)) {
					areaListViewAdapter.setSelectedPosition(i);
					childrenItem.clear();
					// A group index with no entry in mChildren leaves childrenItem empty and
					// groupId unchanged.
					if (i < mChildren.size()) {
						int childCount = mChildren.get(i).size();
						for (int j = 0; j < childCount; j++) {
							childrenItem.add(mChildren.get(i).get(j).KeyName);
						}
						// The right list now shows this group, so a tap on it looks in this group.
						groupId = i;
					}
					tAreaPosition = i;
					break;
				}
			}
			// If no group matched, childrenItem still holds the previous group's names, and the
			// block search runs over those.
			for (int j = 0; j < childrenItem.size(); j++) {
				if (childrenItem.get(j).equals(tBlock.trim())) {
					plateListViewAdapter.setSelectedPosition(j);
					// If no block matches, tBlockPosition keeps its earlier value.
					tBlockPosition = j;
					break;
				}
			}
			setDefaultSelect();
		}
	}

	private OnSelectListener mOnSelectListener;

	public BasePopupWindowRegionView(Context context,
			ArrayList<String> mGroups, List<List<XmlKeyList>> mChildren) {
		super(context);
		init(context, mGroups, mChildren);
	}

	private void init(Context context, ArrayList<String> mGroups,
			List<List<XmlKeyList>> mChildren) {
		this.mGroups = mGroups;
		this.mChildren = mChildren;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.popup_view_region, this, true);
		regionListView = (ListView) findViewById(R.id.listView);
		plateListView = (ListView) findViewById(R.id.sublistView);
		setBackgroundResource(R.color.choose_item_press_color);
		areaListViewAdapter = new BasePopupWindowAdapter(context, mGroups,
				R.drawable.choose_item_selected,
				R.drawable.popup_choose_item_selector);
		areaListViewAdapter.setTextSize(17);
		// tAreaPosition is still 0 here, so the first group starts highlighted and its children
		// fill the right list.
		areaListViewAdapter.setSelectedPositionNoNotify(tAreaPosition);
		regionListView.setAdapter(areaListViewAdapter);
		areaListViewAdapter
				.setOnItemClickListener(new BasePopupWindowAdapter.OnItemClickListener() {
					@Override
					public void onItemClick(View view, int position) {
						// A tap on a group with no entry in mChildren leaves groupId and the right
						// list as they were.
						if (position < BasePopupWindowRegionView.this.mChildren.size()) {
							groupId = position;
							childrenItem.clear();
							int childCount = BasePopupWindowRegionView.this.mChildren.get(position).size();
							for (int i = 0; i < childCount; i++) {
								childrenItem.add(BasePopupWindowRegionView.this.mChildren.get(position).get(i).KeyName);
							}
							plateListViewAdapter.notifyDataSetChanged();
						}
					}
				});
		// The right list is filled before its adapter is created, so the adapter starts with the
		// first group's names. An empty mChildren leaves it empty.
		if (tAreaPosition < mChildren.size()) {
			childrenItem.clear();
			for (int i = 0; i < mChildren.get(tAreaPosition).size(); i++) {
				childrenItem.add(mChildren.get(tAreaPosition).get(i).KeyName);
			}
		}
		plateListViewAdapter = new BasePopupWindowAdapter(context,
				childrenItem, R.drawable.choose_item_check,
				R.drawable.popup_plate_item_selector);
		plateListViewAdapter.setTextSize(15);
		plateListViewAdapter.setSelectedPositionNoNotify(tBlockPosition);
		plateListView.setAdapter(plateListViewAdapter);
		plateListViewAdapter
				.setOnItemClickListener(new BasePopupWindowAdapter.OnItemClickListener() {
					@Override
					public void onItemClick(View item, final int position) {
						String showValue = childrenItem.get(position);
						// groupId must name the group that childrenItem was filled from. showId
						// stays empty if no KeyName matches, and if names repeat, the first
						// match's code is used.
						List<XmlKeyList> subList = BasePopupWindowRegionView.this.mChildren.get(groupId);
						String showId = "";
						for (int i = 0; i < subList.size(); i++) {
							if (showValue.equals((subList.get(i).KeyName))) {
								showId = subList.get(i).KeyCode;
								break;
							}
						}
						if (mOnSelectListener != null) {
							mOnSelectListener.getValue(groupId, showId, showValue);
						}
					}
				});
		setDefaultSelect();
	}

	/**
	 * Scrolls each list to its remembered row; the highlight is set separately through the
	 * adapters.
	 */
	public void setDefaultSelect() {
		regionListView.setSelection(tAreaPosition);
		plateListView.setSelection(tBlockPosition);
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	public interface OnSelectListener {
		public void getValue(int groupId, String showId, String showText);
	}
}
