/*
 * Feeds a PinnedHeaderListView with CityItemEntity rows, each showing its content and area name. A
 * row also shows a section title, but only when it is the first of a run of equal titles. As the
 * scroll listener, the adapter passes the first visible position to the list's
 * controlPinnedHeader. It answers the pinned-header calls through getPinnedHeaderState and
 * configurePinnedHeader. Section boundaries come from comparing a row's title with its neighbours'
 * titles, so rows with equal titles must sit next to each other.
 */
package com.zaldevel.citypick;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldevel.views.R;

import java.util.List;

/**
 * 地域列表适配器
 */
public class CityPickAdapter extends BaseAdapter implements
		AbsListView.OnScrollListener,
		PinnedHeaderListView.PinnedHeaderAdapter {

	@SuppressWarnings("unused")
	private static final String TAG = "CityPickAdapter";
	private List<CityItemEntity> mData;
	private LayoutInflater mLayoutInflater;

	public CityPickAdapter(Context pContext, List<CityItemEntity> pData) {
		mContext = pContext;
		mData = pData;
		mLayoutInflater = LayoutInflater.from(pContext);
	}

	private Context mContext;

	private class ViewHolder {
		TextView title;
		TextView content;
		TextView areaname;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder tHolder;
		// A new row builds a ViewHolder and stores it in the view's tag, and a recycled row reads
		// it back, so the child views are looked up once per row view.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.bind_city_item,
					null);
			tHolder = new ViewHolder();
			tHolder.title = (TextView) convertView.findViewById(R.id.title);
			tHolder.content = (TextView) convertView.findViewById(R.id.content);
			tHolder.areaname = (TextView) convertView
					.findViewById(R.id.areaname);
			convertView.setTag(tHolder);
		} else {
			tHolder = (ViewHolder) convertView.getTag();
		}
		CityItemEntity tItem = (CityItemEntity) getItem(position);
		tHolder.content.setText(tItem.getContent());
		tHolder.areaname.setText(tItem.getAreaname());
		// Visibility is set in both branches because a recycled row may still carry the previous
		// row's state.
		if (needTitle(position)) {
			tHolder.title.setText(tItem.getTitle());
			tHolder.title.setVisibility(View.VISIBLE);
		} else {
			tHolder.title.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public int getCount() {
		if (mData != null) {
			return mData.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		// A position at or past the end yields null.
		if (mData == null || position >= getCount()) {
			return null;
		}
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).controlPinnedHeader(firstVisibleItem);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * 0: 不显示, 1: 显示, 2: 被下一组标题推上去
	 */
	@Override
	public int getPinnedHeaderState(int position) {
		// Returns 0 for an empty list or a negative position, 2 when the next row starts a new
		// section, and 1 otherwise. E.g. for titles A,A,B, position 0 gives 1 and position 1 gives
		// 2.
		if (getCount() == 0 || position < 0) {
			return 0;
		}
		if (isMove(position)) {
			return 2;
		} else {
			return 1;
		}
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		// An empty or null title leaves the header's previous text in place.
		String title = ((CityItemEntity)getItem(position)).getTitle();
		if (!TextUtils.isEmpty(title)) {
			((TextView)header.findViewById(R.id.header)).setText(title);
		}
	}

	private boolean needTitle(int position) {
		// Row 0 always shows its title, and later rows show it only when it differs from the
		// previous row's. E.g. for titles A,A,B the title shows at rows 0 and 2. A null title on
		// either side hides it.
		if (position == 0) {
			return true;
		}
		if (position < 0) {
			return false;
		}
		CityItemEntity tItem = (CityItemEntity)getItem(position);
		CityItemEntity tPreItem = (CityItemEntity)getItem(position - 1);
		if (tItem == null || tPreItem == null) {
			return false;
		}
		String tTitle = tItem.getTitle();
		String tPreTitle = tPreItem.getTitle();
		if (null == tPreTitle || null == tTitle) {
			return false;
		}
		return !tTitle.equals(tPreTitle);
	}

	/**
	 * True when the next row's title differs, meaning this row ends its section. The last row has
	 * no next item, so it returns false.
	 */
	private boolean isMove(int position) {
		CityItemEntity tItem = (CityItemEntity)getItem(position);
		CityItemEntity tNextItem = (CityItemEntity)getItem(position + 1);
		if (tItem == null || tNextItem == null) {
			return false;
		}
		String tTitle = tItem.getTitle();
		String tNextTitle = tNextItem.getTitle();
		if (tNextTitle == null || tTitle == null) {
			return false;
		}
		return !tTitle.equals(tNextTitle);
	}
}
