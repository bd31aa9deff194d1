package com.elnotra.util;

import android.os.SystemClock;

/**
 * Drops a tap that follows the previous one too closely (a double tap on a confirm button).
 */
public class ClickUtil {

    private static final long MIN_CLICK_INTERVAL_MS = 500;

    private static long lastClickTime;

    /**
     * True when the previous tap was less than 500 ms ago; the time of this tap is kept either way.
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = lastClickTime != 0 && now - lastClickTime < MIN_CLICK_INTERVAL_MS;
        lastClickTime = now;
        return fast;
    }
}
