/*
 * Stand-in for shizhefei ViewPagerIndicator's ScrollBar (not on Maven Central): what an
 * indicator draws under or behind its selected tab.
 */
package com.shizhefei.view.indicator.slidebar;

import android.graphics.Canvas;
import android.graphics.Rect;

public interface ScrollBar {

    enum Gravity {
        /** a bar along the bottom edge of the tab */
        BOTTOM,
        /** a block behind the tab, centred on it */
        CENTENT_BACKGROUND
    }

    /** Draws the bar for a selected tab that currently covers tabBounds. */
    void draw(Canvas canvas, Rect tabBounds);
}
