/*
 * Lays Chinese characters out as cells in rows and draws each character with its trimmed pinyin
 * centred above it. A cell is as wide as the wider of the two texts, plus a third of the pinyin
 * text size. onMeasure counts rows with the same wrapping rule that onDraw uses, so the measured
 * height fits the rows drawn. setFontSize and setSpellAndChinese ask for a new layout, while
 * setStringColor only redraws.
 */
package com.zaldevel.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/** Chinese text with the pinyin of each character above it, wrapped to the view's width. */
public class SpellTextView extends View {
    private final Paint spellPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint chinesePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String[] spells = new String[0];
    private String[] chinese = new String[0];

    public SpellTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sizes in sp: the pinyin's and the characters'. */
    public void setFontSize(float spellSize, float chineseSize) {
        spellPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spellSize, getResources().getDisplayMetrics()));
        chinesePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, chineseSize, getResources().getDisplayMetrics()));
        requestLayout();
    }

    public void setStringColor(int spellColor, int chineseColor) {
        spellPaint.setColor(spellColor);
        chinesePaint.setColor(chineseColor);
        invalidate();
    }

    /** Pairs by index: spells[i] is shown above chinese[i]; a missing pinyin shows nothing. */
    public void setSpellAndChinese(String[] spells, String[] chinese) {
        this.spells = spells;
        this.chinese = chinese;
        requestLayout();
        invalidate();
    }

    /**
     * An index past the end of spells counts as empty pinyin. With a pinyin size of 30 px, a 40 px
     * character and 50 px of pinyin, the cell is max(40, 50) + 10 = 60 px.
     */
    private float cellWidth(int i) {
        String spell = i < spells.length ? spells[i].trim() : "";
        return Math.max(chinesePaint.measureText(chinese[i]), spellPaint.measureText(spell)) + spellPaint.getTextSize() / 3;
    }

    private float lineHeight() {
        return spellPaint.getFontSpacing() + chinesePaint.getFontSpacing();
    }

    /**
     * A cell starts a new row only when the current row already holds something, so a cell wider
     * than the width still gets a row of its own. Cells of 60, 60 and 60 px in a width of 150 make
     * 2 rows, because the third would end at 180. An empty array gives 0 rows and so zero height.
     */
    private int lines(float width) {
        int lines = chinese.length > 0 ? 1 : 0;
        float x = 0;
        for (int i = 0; i < chinese.length; i++) {
            if (x > 0 && x + cellWidth(i) > width) {
                lines++;
                x = 0;
            }
            x += cellWidth(i);
        }
        return lines;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // With an UNSPECIFIED width all cells fit on one row; otherwise the padding is taken off
        // the given size. The measured width is the spec's size in either case.
        float available = (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Float.MAX_VALUE : width) - getPaddingLeft() - getPaddingRight();
        int height = (int) Math.ceil(lines(available) * lineHeight()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // width is the right edge of the content, not its span, because x starts at the left
        // padding; the wrap test below therefore matches the one in lines.
        float width = getWidth() - getPaddingRight(), x = getPaddingLeft(), top = getPaddingTop();
        for (int i = 0; i < chinese.length; i++) {
            float cell = cellWidth(i);
            if (x > getPaddingLeft() && x + cell > width) {
                x = getPaddingLeft();
                top += lineHeight();
            }
            String spell = i < spells.length ? spells[i].trim() : "";
            // ascent is negative, so the pinyin baseline lands one ascent below the row top; the
            // character's baseline is one more pinyin font spacing lower, so it sits under the
            // pinyin.
            float spellBase = top - spellPaint.ascent();
            canvas.drawText(spell, x + (cell - spellPaint.measureText(spell)) / 2, spellBase, spellPaint);
            canvas.drawText(chinese[i], x + (cell - chinesePaint.measureText(chinese[i])) / 2,
                    top + spellPaint.getFontSpacing() - chinesePaint.ascent(), chinesePaint);
            x += cell;
        }
    }
}
