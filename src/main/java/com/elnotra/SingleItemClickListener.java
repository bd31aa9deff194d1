package com.elnotra;

import android.view.View;
import android.widget.AdapterView;

/**
 * Item click listener that ignores repeated taps within the interval, like SingleClickListener.
 */
public abstract class SingleItemClickListener implements AdapterView.OnItemClickListener {

    private long lastClickTime = 0;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignore repeated clicks within the interval, measured from the last accepted click.
        long now = System.currentTimeMillis();
        if (now - lastClickTime > SingleClickListener.DEFAULT_INTERVAL_MS) {
            lastClickTime = now;
            onSingleItemClick(parent, view, position, id);
        }
    }

    public abstract void onSingleItemClick(AdapterView<?> parent, View view, int position, long id);
}
