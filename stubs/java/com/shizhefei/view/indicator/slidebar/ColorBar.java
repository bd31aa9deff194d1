/*
 * Stand-in for shizhefei ViewPagerIndicator's ColorBar (not on Maven Central): a block of one
 * colour, `height` pixels high (the tab's height when 0), along the bottom of the selected tab
 * or behind it.
 */
package com.shizhefei.view.indicator.slidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class ColorBar implements ScrollBar {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int height;
    private final Gravity gravity;

    public ColorBar(Context context, int color, int height) {
        this(context, color, height, Gravity.BOTTOM);
    }

    public ColorBar(Context context, int color, int height, Gravity gravity) {
        paint.setColor(color);
        this.height = height;
        this.gravity = gravity;
    }

    @Override
    public void draw(Canvas canvas, Rect tabBounds) {
        int h = height > 0 ? Math.min(height, tabBounds.height()) : tabBounds.height();
        int top;
        if (gravity == Gravity.BOTTOM) {
            top = tabBounds.bottom - h;
        } else {
            top = tabBounds.top + (tabBounds.height() - h) / 2;
        }
        canvas.drawRect(tabBounds.left, top, tabBounds.right, top + h, paint);
    }
}
