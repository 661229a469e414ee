/*
 * Draws three evenly spaced rings and a line from the centre to the outer ring at the current
 * angle. Once startSearch sets the flag, each onDraw advances the angle and schedules the next
 * frame, so the beam keeps turning while the view is visible.
 */
package com.zaldevel.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The recording indicator: rings with a sweeping beam that turns while startSearch has been called
 * and the view shows.
 */
public class RadarView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean searching;
    private float angle;

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(4);
    }

    public void startSearch() {
        searching = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // r stays 2 px inside the smaller half-size so the 4 px stroke isn't cut at the edge; a
        // 200×100 view gives r = min(100, 50) - 2 = 48.
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy) - 2;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.rgb(46, 125, 50));
        for (int i = 1; i <= 3; i++) canvas.drawCircle(cx, cy, r * i / 3, paint);
        paint.setColor(Color.rgb(229, 57, 53));
        double rad = Math.toRadians(angle);
        canvas.drawLine(cx, cy, cx + (float) (r * Math.cos(rad)), cy + (float) (r * Math.sin(rad)), paint);
        // Stepping 6 degrees every 40 ms makes a full turn in 2.4 s; while hidden no next frame is
        // posted, so the beam stops until the view is redrawn again.
        if (searching && getVisibility() == VISIBLE) {
            angle = (angle + 6) % 360;
            postInvalidateDelayed(40);
        }
    }
}
