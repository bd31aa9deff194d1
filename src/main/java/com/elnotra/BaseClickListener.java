package com.elnotra;

import android.view.View;

/**
 * Passes clicks to handleClick. Screens know the handler also as onViewClick; handleClick hands
 * the click to it, so either may be overridden.
 */
public abstract class BaseClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        handleClick(v);
    }

    public void handleClick(View v) {
        onViewClick(v);
    }

    public void onViewClick(View v) {
    }
}
