/*
 * Stand-in for shizhefei ViewPagerIndicator's FixedIndicatorView (not on Maven Central): tabs
 * sharing the indicator's width equally.
 */
package com.shizhefei.view.indicator;

import android.content.Context;
import android.util.AttributeSet;

import com.shizhefei.view.indicator.slidebar.ScrollBar;

public class FixedIndicatorView extends TabStrip implements Indicator {

    public FixedIndicatorView(Context context) {
        this(context, null);
    }

    public FixedIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs, true);
    }

    @Override
    public void setScrollBar(ScrollBar scrollBar) {
        super.setScrollBar(scrollBar);
    }

    @Override
    public void setOnTransitionListener(OnTransitionListener listener) {
        super.setOnTransitionListener(listener);
    }

    @Override
    public void setAdapter(IndicatorViewPager.IndicatorPagerAdapter adapter) {
        super.setAdapter(adapter);
    }

    @Override
    public void setOnItemSelectListener(OnItemSelectedListener listener) {
        super.setOnItemSelectListener(listener);
    }

    @Override
    public void setCurrentItem(int position, float offset) {
        super.setCurrentItem(position, offset);
    }
}
