/*
 * Subclasses must implement handleItemClick, which receives every adapter item click with its
 * arguments unchanged; no taps are filtered, unlike SingleItemClickListener.
 */
package com.elnotra;

import android.view.View;
import android.widget.AdapterView;

/**
 * Passes item clicks to handleItemClick.
 */
public abstract class BaseItemClickListener implements AdapterView.OnItemClickListener {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        handleItemClick(parent, view, position, id);
    }

    public abstract void handleItemClick(AdapterView<?> parent, View view, int position, long id);
}
