/*
 * Part of the stand-in for shizhefei ViewPagerIndicator (not on Maven Central): the row of tab
 * views shared by FixedIndicatorView and ScrollIndicatorView. It draws the scroll bar under the
 * selection, tells the transition listener how selected each tab is, and reports taps.
 */
package com.shizhefei.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.shizhefei.view.indicator.slidebar.ScrollBar;

class TabStrip extends LinearLayout {

    private final boolean fillWidth;
    private final Rect barBounds = new Rect();
    private ScrollBar scrollBar;
    private Indicator.OnTransitionListener transitionListener;
    private Indicator.OnItemSelectedListener selectListener;
    private int position;
    private float offset;

    TabStrip(Context context, AttributeSet attrs, boolean fillWidth) {
        super(context, attrs);
        this.fillWidth = fillWidth;
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
    }

    void setScrollBar(ScrollBar scrollBar) {
        this.scrollBar = scrollBar;
        invalidate();
    }

    void setOnTransitionListener(Indicator.OnTransitionListener listener) {
        transitionListener = listener;
        setCurrentItem(position, offset);
    }

    void setOnItemSelectListener(Indicator.OnItemSelectedListener listener) {
        selectListener = listener;
    }

    void setAdapter(IndicatorViewPager.IndicatorPagerAdapter adapter) {
        int count = adapter.getCount();
        View[] old = new View[getChildCount()];
        for (int i = 0; i < old.length; i++) {
            old[i] = getChildAt(i);
        }
        removeAllViews();
        for (int i = 0; i < count; i++) {
            View tab = adapter.getViewForTab(i, i < old.length ? old[i] : null, this);
            LayoutParams lp = fillWidth
                    ? new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1)
                    : new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            final int tabPosition = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectListener != null) {
                        selectListener.onItemSelected(tabPosition);
                    }
                }
            });
            addView(tab, lp);
        }
        setCurrentItem(Math.min(position, Math.max(count - 1, 0)), 0);
    }

    void setCurrentItem(int position, float offset) {
        this.position = position;
        this.offset = offset;
        int selected = offset > 0.5f ? position + 1 : position;
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            tab.setSelected(i == selected);
            if (transitionListener != null) {
                float percent = i == position ? 1 - offset : i == position + 1 ? offset : 0;
                transitionListener.onTransition(tab, i, percent);
            }
        }
        invalidate();
    }

    /** Horizontal centre of the selection now, between its tab and the next one. */
    int selectionCenter() {
        if (!tabBounds(position, barBounds)) {
            return 0;
        }
        return barBounds.centerX();
    }

    private boolean tabBounds(int index, Rect out) {
        if (index < 0 || index >= getChildCount()) {
            return false;
        }
        View tab = getChildAt(index);
        out.set(tab.getLeft(), tab.getTop(), tab.getRight(), tab.getBottom());
        View next = index + 1 < getChildCount() ? getChildAt(index + 1) : null;
        if (next != null && offset > 0) {
            out.left += (int) ((next.getLeft() - tab.getLeft()) * offset);
            out.right += (int) ((next.getRight() - tab.getRight()) * offset);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (scrollBar != null && tabBounds(position, barBounds)) {
            scrollBar.draw(canvas, barBounds);
        }
    }
}
