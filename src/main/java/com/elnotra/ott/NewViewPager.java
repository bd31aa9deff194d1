package com.elnotra.ott;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that asks its listener whether it may take a touch for paging; while the listener
 * says no, touches stay with the page's own views.
 */
public class NewViewPager extends ViewPager {

    public interface ViewPagerInterceptListener {
        boolean shouldInterceptTouch();
    }

    private ViewPagerInterceptListener interceptListener;

    public NewViewPager(Context context) {
        super(context);
    }

    public NewViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPageInterceptTouchEvent(ViewPagerInterceptListener listener) {
        this.interceptListener = listener;
    }

    private boolean pagingAllowed() {
        return interceptListener == null || interceptListener.shouldInterceptTouch();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!pagingAllowed()) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!pagingAllowed()) {
            return false;
        }
        return super.onTouchEvent(ev);
    }
}
