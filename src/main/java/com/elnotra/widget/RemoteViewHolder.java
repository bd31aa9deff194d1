/*
 * Plain holder that only wraps an item view for RecyclerView adapters.
 */
package com.elnotra.widget;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RemoteViewHolder extends RecyclerView.ViewHolder {
    public RemoteViewHolder(View itemView) {
        super(itemView);
    }
}
