package com.elnotra;

import android.view.View;

/**
 * Click listener that ignores repeated taps within the interval and passes the others to
 * onSingleClick. Screens know the handler also as onClick2; onSingleClick hands the tap to it,
 * so either may be overridden.
 */
public abstract class SingleClickListener implements View.OnClickListener {

    public static final long DEFAULT_INTERVAL_MS = 500L;

    private long interval = DEFAULT_INTERVAL_MS;

    private long lastClickTime = 0;

    public void setInterval(long interval) {
        this.interval = interval;
    }

    /**
     * The view may be null (ProgressEndInterpolator calls this without one).
     */
    @Override
    public void onClick(View v) {
        // Ignore repeated clicks within the interval, measured from the last accepted click.
        long now = System.currentTimeMillis();
        if (now - lastClickTime > interval) {
            lastClickTime = now;
            onSingleClick(v);
        }
    }

    public void onSingleClick(View v) {
        onClick2(v);
    }

    public void onClick2(View v) {
    }
}
