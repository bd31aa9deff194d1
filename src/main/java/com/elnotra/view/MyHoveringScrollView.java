package com.elnotra.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The scroll view of the goods detail pages; OnScrollListener is what those pages hear from it.
 */
public class MyHoveringScrollView extends ScrollView {

    public interface OnScrollListener {
        void onPageChanged();

        void onScrollStopped();
    }

    public MyHoveringScrollView(Context context) {
        super(context);
    }

    public MyHoveringScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
