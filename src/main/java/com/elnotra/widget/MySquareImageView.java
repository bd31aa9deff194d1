/*
 * Measures as a normal ImageView, then sets the height equal to the measured width, ignoring the
 * height spec.
 */
package com.elnotra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView as tall as it is wide.
 */
public class MySquareImageView extends ImageView {

    public MySquareImageView(Context context) {
        super(context);
    }

    public MySquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // For example, a measured 300 x 120 becomes 300 x 300.
        setMeasuredDimension(width, width);
    }
}
