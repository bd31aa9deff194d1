/*
 * Shrinks a one-line TextView to the tight pixel box of its glyphs. onMeasure replaces the height
 * with the glyph bounds plus padding, and onDraw paints the string so those bounds start at the
 * padding corner. Both fill the shared textBounds from the same paint, so size and drawing agree.
 */
package com.elnotra.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A one-line text view as tall as its glyphs, without the font's extra space above and below,
 * so that it lines up with images beside it.
 */
public class TextViewWithoutPaddings extends TextView {

    /**
     * Reused by both passes so no Rect is allocated per frame; valid only right after
     * getTextBounds.
     */
    private final Rect textBounds = new Rect();

    public TextViewWithoutPaddings(Context context) {
        super(context);
        setIncludeFontPadding(false);
    }

    public TextViewWithoutPaddings(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIncludeFontPadding(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        String text = getText().toString();
        getPaint().getTextBounds(text, 0, text.length(), textBounds);
        int width = Math.max(getMeasuredWidth(), textBounds.width() + getPaddingLeft() + getPaddingRight());
        int height = textBounds.height() + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = getText().toString();
        Paint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        paint.getTextBounds(text, 0, text.length(), textBounds);
        // textBounds.top is negative above the baseline, so top -20 with padding 4 puts the
        // baseline at y 24.
        canvas.drawText(text, getPaddingLeft() - textBounds.left, getPaddingTop() - textBounds.top, paint);
    }
}
