package com.zaldevel.citypick;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zaldevel.views.R;

/**
 * A list whose section title stays pinned at the top while its rows scroll, and is pushed up by the
 * next section's title. The adapter says per first visible row whether the header is hidden (0),
 * shown (1) or pushed (2), and writes the title into it.
 */
public class PinnedHeaderListView extends ListView {
	public interface PinnedHeaderAdapter {
		int getPinnedHeaderState(int position);

		void configurePinnedHeader(View header, int position, int alpha);
	}

	private final View mHeaderView;
	private boolean mHeaderVisible;
	private int mHeaderOffset;

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeaderView = LayoutInflater.from(context).inflate(R.layout.bind_city_header, this, false);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		mHeaderView.layout(0, 0, mHeaderView.getMeasuredWidth(), mHeaderView.getMeasuredHeight());
		controlPinnedHeader(getFirstVisiblePosition());
	}

	public void controlPinnedHeader(int position) {
		ListAdapter adapter = getAdapter();
		if (!(adapter instanceof PinnedHeaderAdapter)) return;
		PinnedHeaderAdapter pinned = (PinnedHeaderAdapter) adapter;
		int state = pinned.getPinnedHeaderState(position);
		mHeaderVisible = state != 0;
		mHeaderOffset = 0;
		if (state != 0) {
			pinned.configurePinnedHeader(mHeaderView, position, 255);
			View first = getChildAt(0);
			if (state == 2 && first != null && first.getBottom() < mHeaderView.getHeight()) {
				mHeaderOffset = first.getBottom() - mHeaderView.getHeight();
			}
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderVisible) {
			canvas.save();
			canvas.translate(0, mHeaderOffset);
			drawChild(canvas, mHeaderView, getDrawingTime());
			canvas.restore();
		}
	}
}
