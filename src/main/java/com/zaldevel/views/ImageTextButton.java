/*
 * Builds a clickable horizontal row that holds an image followed by a text label, both taken from
 * XML attributes. The constructor reads the attributes once, creates the two child views and adds
 * them image first. The setters later change the label or the image on those same children.
 */
package com.zaldevel.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ImageTextButton extends LinearLayout {

    private ImageView imageViewbutton;
    private TextView textView;
    private String mShowText;
    private int mPaddingLeft;
    private Drawable mImageSrc;

    public ImageTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ImageTextButton);

        // Defaults to 25 when the attribute is absent. The value becomes the label's left padding
        // in pixels, which sets the gap between image and label.
        mPaddingLeft = array.getInt(R.styleable.ImageTextButton_PaddingLeft, 25);
        mImageSrc = array.getDrawable(R.styleable.ImageTextButton_ImageSrc);
        mShowText = array.getString(R.styleable.ImageTextButton_ShowText);

        // The values are copied out first because the TypedArray must not be read after recycle().
        array.recycle();

        imageViewbutton = new ImageView(context, attrs);
        imageViewbutton.setPadding(0, 0, 0, 0);
        imageViewbutton.setImageDrawable(mImageSrc);
        imageViewbutton.setBackground(null);

        textView = new TextView(context, attrs);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setPadding(mPaddingLeft, 0, 0, 0);

        textView.setText(mShowText);
        textView.setBackground(null);

        setClickable(true);
        setFocusable(true);
        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.HORIZONTAL);

        addView(imageViewbutton);
        addView(textView);
    }

    public String getShowText() {
        return mShowText;
    }

    public void setShowText(String showtext) {
        mShowText = showtext;
        textView.setText(showtext);
    }

    public void setShowImage(int imageid) {
        imageViewbutton.setImageResource(imageid);
    }
}
