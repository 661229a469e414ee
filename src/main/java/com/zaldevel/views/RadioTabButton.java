/*
 * Draws a two-segment toggle: a horizontal bar with a left and a right text label, with one side
 * selected at a time. The selection lives in mIsChecked, where true means left. The constructor,
 * both click listeners and setIsChecked each swap the whole bar's background between the left and
 * right images. They paint the selected label white and the other in the tab text color. A click
 * on a label also fires the matching left or right callback, while setIsChecked changes the look
 * without calling either.
 */
package com.zaldevel.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RadioTabButton extends LinearLayout {

    private boolean mIsChecked;
    private String mLeftText;
    private String mRightText;
    private int mTabTextColor;
    private int mLeftImage;
    private int mRightImage;
    private TextView mLeftTextView;
    private TextView mRightTextView;

    public RadioTabButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        setClickable(true);
        setFocusable(true);
        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.HORIZONTAL);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RadioTabButton);

        // Defaults to true, so a bar without this attribute starts with the left side selected.
        mIsChecked = array.getBoolean(R.styleable.RadioTabButton_isChecked, true);
        mLeftText = array.getString(R.styleable.RadioTabButton_leftText);
        mRightText = array.getString(R.styleable.RadioTabButton_rightText);
        mTabTextColor = array.getColor(R.styleable.RadioTabButton_tabTextColor, Color.BLACK);
        // These hold drawable resource ids, not colors. The bar itself carries the background, not
        // each label, so this image alone shows which side is selected.
        mLeftImage = array.getResourceId(R.styleable.RadioTabButton_leftImage, R.drawable.tab_bg_default);
        mRightImage = array.getResourceId(R.styleable.RadioTabButton_rightImage, R.drawable.tab_bg_focused);

        array.recycle();

        // Padding is converted from dp so the labels keep the same physical size across screen
        // densities. See formatDipToPx for the fallback.
        int hPadding = formatDipToPx(context, 30);
        int vPadding = formatDipToPx(context, 6);

        mLeftTextView = new TextView(context, attrs);
        mLeftTextView.setGravity(Gravity.CENTER);
        mLeftTextView.setPadding(hPadding, vPadding, hPadding, vPadding);
        mLeftTextView.setText(mLeftText);


        mRightTextView = new TextView(context, attrs);
        mRightTextView.setGravity(Gravity.CENTER);
        mRightTextView.setPadding(hPadding, vPadding, hPadding, vPadding);
        mRightTextView.setText(mRightText);

        if (mIsChecked) {
            setBackgroundResource(mLeftImage);
            mLeftTextView.setTextColor(Color.parseColor("#ffffff"));
            mRightTextView.setTextColor(mTabTextColor);
        } else {
            setBackgroundResource(mRightImage);
            mRightTextView.setTextColor(Color.parseColor("#ffffff"));
            mLeftTextView.setTextColor(mTabTextColor);
        }

        addView(mLeftTextView);
        addView(mRightTextView);

        // Selecting a label repeats the same state update as setIsChecked(true) and then notifies
        // the listener. The callback therefore fires even when the left side was already selected.
        mLeftTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mIsChecked = true;
                mLeftTextView.setTextColor(Color.parseColor("#ffffff"));
                mRightTextView.setTextColor(mTabTextColor);
                setBackgroundResource(mLeftImage);
                if (iLeftClick != null) {
                    iLeftClick.onLeftClick();
                }
            }
        });

        mRightTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mIsChecked = false;
                mRightTextView.setTextColor(Color.parseColor("#ffffff"));
                mLeftTextView.setTextColor(mTabTextColor);
                setBackgroundResource(mRightImage);
                if (iRightClick != null) {
                    iRightClick.onRightClick();
                }
            }
        });
    }

    private ILeftClick iLeftClick;

    public interface ILeftClick {
        void onLeftClick();
    }

    public void setOnLeftClick(ILeftClick leftclick) {
        iLeftClick = leftclick;
    }

    private IRightClick iRightClick;

    public interface IRightClick {
        void onRightClick();
    }

    public void setOnRightClick(IRightClick rightclick) {
        iRightClick = rightclick;
    }

    public boolean getIsChecked() {
        return mIsChecked;
    }

    public void setIsChecked(boolean ischecked) {
        mIsChecked = ischecked;

        if (ischecked) {
            setBackgroundResource(mLeftImage);
            mLeftTextView.setTextColor(Color.parseColor("#ffffff"));
            mRightTextView.setTextColor(mTabTextColor);
        } else {
            setBackgroundResource(mRightImage);
            mRightTextView.setTextColor(Color.parseColor("#ffffff"));
            mLeftTextView.setTextColor(mTabTextColor);
        }
    }

    /**
     * Converts dp to pixels by multiplying by the display density and rounding up. For example, 30
     * dp at density 1.5 gives 45, and 6 dp at 2.75 gives 16.5, rounded up to 17. The context must
     * be an Activity; any other context, or any exception, yields a fixed 10 pixels instead.
     */
    public static int formatDipToPx(Context context, int dip) {
        int iRet;
        try {
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay()
                    .getMetrics(dm);

            double c = dm.density;
            iRet = (int) Math.ceil(dip * c);
        } catch (Exception e) {
            // context is not an Activity or metrics are unavailable
            iRet = 10;
        }
        return iRet;
    }
}
