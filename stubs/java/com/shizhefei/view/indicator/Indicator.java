/*
 * Stand-in for shizhefei ViewPagerIndicator's Indicator (not on Maven Central): a row of tabs,
 * one per page, that follows a pager through IndicatorViewPager.
 */
package com.shizhefei.view.indicator;

import android.view.View;

import com.shizhefei.view.indicator.slidebar.ScrollBar;

public interface Indicator {

    /** Called for every tab while the selection moves; selectPercent is 1 for the selected tab. */
    interface OnTransitionListener {
        void onTransition(View view, int position, float selectPercent);
    }

    interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    void setScrollBar(ScrollBar scrollBar);

    void setOnTransitionListener(OnTransitionListener listener);

    /** Replaces the tabs with the adapter's tab views. */
    void setAdapter(IndicatorViewPager.IndicatorPagerAdapter adapter);

    /** Receives the position of a tapped tab. */
    void setOnItemSelectListener(OnItemSelectedListener listener);

    /** Moves the selection to position, offset of the way towards the next tab. */
    void setCurrentItem(int position, float offset);
}
