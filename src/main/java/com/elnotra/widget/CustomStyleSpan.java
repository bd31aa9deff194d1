package com.elnotra.widget;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.StyleSpan;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

/**
 * Highlights part of a text: a typeface style, a colour (a colour resource), a text size in sp
 * (0 keeps the text's size) and, if asked, bold strokes.
 */
public class CustomStyleSpan extends StyleSpan {

    private final int color;
    private final float textSize;
    private final boolean fakeBold;

    public CustomStyleSpan(int style, Context context, int colorId, int textSizeSp, boolean fakeBold) {
        super(style);
        this.color = ContextCompat.getColor(context, colorId);
        this.textSize = textSizeSp > 0
                ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp, context.getResources().getDisplayMetrics())
                : 0;
        this.fakeBold = fakeBold;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        apply(ds);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        super.updateMeasureState(paint);
        apply(paint);
    }

    private void apply(TextPaint paint) {
        paint.setColor(color);
        if (textSize > 0) {
            paint.setTextSize(textSize);
        }
        if (fakeBold) {
            paint.setFakeBoldText(true);
        }
    }
}
