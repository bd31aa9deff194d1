package com.elnotra.view;

import android.os.SystemClock;

/**
 * Drops a click that comes too soon after the last one let through.
 */
public class ClickGuard {

    private static final long MIN_INTERVAL_MS = 1000;

    private long lastClickTime;

    /**
     * True when the last click let through was less than a second ago; otherwise this click is
     * let through and remembered.
     */
    public boolean isBlocked() {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < MIN_INTERVAL_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
