package com.elnotra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * A WebView placed inside a scroll view. Until the outer view has scrolled up to this view's top
 * (setScrolledToTop), drags scroll the outer view; after that they scroll the page, except a pull
 * down while the page is at its own top (setContentScrolledToTop), which goes back to the outer
 * view. The listener hears the page's scroll position.
 */
public class WebViewInScrollView extends WebView {

    private ScrollViewListener scrollViewListener;
    private boolean scrolledToTop;
    private boolean contentScrolledToTop = true;
    private float lastY;

    public WebViewInScrollView(Context context) {
        super(context);
    }

    public WebViewInScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener listener) {
        this.scrollViewListener = listener;
    }

    /**
     * Whether the outer scroll view has reached this view's top.
     */
    public void setScrolledToTop(boolean scrolledToTop) {
        this.scrolledToTop = scrolledToTop;
    }

    /**
     * Whether the page itself is scrolled to its top.
     */
    public void setContentScrolledToTop(boolean contentScrolledToTop) {
        this.contentScrolledToTop = contentScrolledToTop;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldX, oldY);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                requestParentKeep(scrolledToTop);
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastY;
                lastY = event.getY();
                boolean pullingDownAtTop = contentScrolledToTop && dy > 0;
                requestParentKeep(scrolledToTop && !pullingDownAtTop);
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    private void requestParentKeep(boolean keep) {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(keep);
        }
    }
}
