package com.elnotra.widget.statusbar;

import android.content.Context;

/**
 * The height of the system status bar.
 */
public class StatusBarHeightUtil {

    /**
     * The status bar height in pixels: the system's "status_bar_height" dimension, else 24dp.
     */
    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            return context.getResources().getDimensionPixelSize(resId);
        }
        return Math.round(24 * context.getResources().getDisplayMetrics().density);
    }
}
