/*
 * Stand-in for frank-zhu's PullToZoomListViewEx. The Maven artifact (pullzoomview 1.0.0) has no
 * setMinHeaderHight, which the code calls, so this one is written from the callers: a list whose
 * header holds the views written inside this element in the layout. The header scrolls away at
 * half speed when parallax is on, never gets lower than the minimum header height, and with zoom
 * on it grows while the list is pulled down from its top and takes its own height again when
 * released.
 */
package com.ecloud.pulltozoomview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToZoomListViewEx extends LinearLayout {

    private final ListView listView;
    private final LinearLayout headerView;
    private boolean parallax = true;
    private boolean zoomEnabled = true;
    private int headerHeight;
    private float downY = -1;

    public PullToZoomListViewEx(Context context) {
        this(context, null);
    }

    public PullToZoomListViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        headerView = new LinearLayout(context);
        headerView.setOrientation(VERTICAL);
        headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        listView = new ListView(context);
        listView.addHeaderView(headerView, null, false);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (parallax && firstVisibleItem == 0 && headerView.getParent() != null) {
                    headerView.setTranslationY(-headerView.getTop() / 2f);
                }
            }
        });
    }

    /** The views written inside this element in the layout become the list's header. */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        while (getChildCount() > 0) {
            View child = getChildAt(0);
            removeViewAt(0);
            headerView.addView(child);
        }
        addView(listView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(ListAdapter adapter) {
        if (listView.getParent() == null) {
            addView(listView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        listView.setAdapter(adapter);
    }

    public View getHeaderView() {
        return headerView;
    }

    public void setParallax(boolean parallax) {
        this.parallax = parallax;
        if (!parallax) {
            headerView.setTranslationY(0);
        }
    }

    public void setZoomEnabled(boolean zoomEnabled) {
        this.zoomEnabled = zoomEnabled;
    }

    public void setMinHeaderHight(int minHeight) {
        headerView.setMinimumHeight(minHeight);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (zoomEnabled) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downY = listView.getFirstVisiblePosition() == 0 && headerView.getTop() >= 0 ? ev.getY() : -1;
                    headerHeight = headerView.getHeight();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (downY >= 0 && ev.getY() > downY && headerHeight > 0) {
                        setHeaderHeight(headerHeight + (int) ((ev.getY() - downY) / 2));
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (downY >= 0 && headerHeight > 0) {
                        setHeaderHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                    downY = -1;
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = headerView.getLayoutParams();
        lp.height = height;
        headerView.setLayoutParams(lp);
    }
}
