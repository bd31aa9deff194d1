package com.elnotra;

import android.view.View;
import android.widget.AdapterView;

/**
 * Passes item clicks to onItemClicked. Screens know the handler also as onSingleItemClick;
 * onItemClicked hands the click to it, so either may be overridden.
 */
public abstract class ItemClickListener implements AdapterView.OnItemClickListener {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        onItemClicked(parent, view, position, id);
    }

    public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
        onSingleItemClick(parent, view, position, id);
    }

    public void onSingleItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
