/*
 * Supplies ListView rows for a popup's string list. getView builds or reuses a padded TextView for
 * each position and picks its background by whether it is the selected position. It wires each
 * row's tap back into setSelectedPosition before the listener runs. The selection and the text
 * size are kept as adapter state and applied whenever rows are drawn again.
 */
package com.zaldevel.baseclass;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

/**
 * The rows of the menu and region popups: one text each, the selected row on selectedRes and the
 * others on normalRes. A tap selects the row and tells the listener. The list given is kept, so a
 * caller that refills it and calls notifyDataSetChanged shows the new rows.
 */
public class BasePopupWindowAdapter extends BaseAdapter {
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final Context mContext;
    private final List<String> mItems;
    private final int selectedRes, normalRes;
    /**
     * In sp; it is read only in getView, so a change shows once the rows are drawn again.
     */
    private float textSize = 15;
    /**
     * -1 matches no position, so no row is highlighted until something is selected.
     */
    private int selectedPosition = -1;
    private OnItemClickListener mListener;

    public BasePopupWindowAdapter(Context context, String[] items, int selectedRes, int normalRes) {
        this(context, Arrays.asList(items), selectedRes, normalRes);
    }

    public BasePopupWindowAdapter(Context context, List<String> items, int selectedRes, int normalRes) {
        mContext = context;
        mItems = items;
        this.selectedRes = selectedRes;
        this.normalRes = normalRes;
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * For setting the starting row before the list is shown, when no redraw is needed yet.
     */
    public void setSelectedPositionNoNotify(int position) {
        selectedPosition = position;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it changes if items move in the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only a recycled TextView is reused; any other kind of view is replaced by a new
        // TextView.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
        // 12 dp converted to pixels for this screen: on a density-2 display that is 24 px on every
        // side.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, mContext.getResources().getDisplayMetrics());
        row.setPadding(padding, padding, padding, padding);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        row.setText(mItems.get(position));
        row.setBackgroundResource(position == selectedPosition ? selectedRes : normalRes);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new position is stored and a redraw requested before the listener is called.
                setSelectedPosition(position);
                if (mListener != null) mListener.onItemClick(view, position);
            }
        });
        return row;
    }
}
