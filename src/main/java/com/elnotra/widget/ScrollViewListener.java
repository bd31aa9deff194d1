/*
 * Receives the scroll view and its new and previous scroll offsets.
 */
package com.elnotra.widget;

import android.view.View;

public interface ScrollViewListener {

    void onScrollChanged(View scrollView, int x, int y, int oldX, int oldY);
}
