package com.elnotra.widget;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * The vertical list layout for lists shown whole inside a scroll view: in a RecyclerView sized to
 * its content, LinearLayoutManager's auto-measure lays out every item.
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    public FullyLinearLayoutManager(Context context) {
        super(context);
    }
}
