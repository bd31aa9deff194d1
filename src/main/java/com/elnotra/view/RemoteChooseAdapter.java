/*
 * A list adapter of remotes shown as single-choice rows. The checked row is tracked here in
 * selectedPosition rather than by the list view. setSelectedPosition moves the check and redraws,
 * and getSelectedRemote turns the position back into a remote.
 */
package com.elnotra.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.elnotra.util.RemoteNameUtil;
import com.ixtetro.remote.entity.Remote;

import java.util.ArrayList;
import java.util.List;

/**
 * A single-choice list of remotes; none is chosen at first.
 */
public class RemoteChooseAdapter extends BaseAdapter {

    private Context context;
    private List<Remote> remotes;
    /**
     * -1 means no remote is chosen.
     */
    private int selectedPosition = -1;

    public RemoteChooseAdapter(Context context, List<Remote> remotes) {
        this.context = context;
        this.remotes = remotes == null ? new ArrayList<Remote>() : remotes;
    }

    /**
     * Any value is accepted. A value out of range leaves no row checked, and getSelectedRemote
     * then returns null.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Null when none is chosen.
     */
    public Remote getSelectedRemote() {
        // Guards both -1 and a position that is now past the end, for example after the list has
        // shrunk.
        if (selectedPosition < 0 || selectedPosition >= remotes.size()) {
            return null;
        }
        return remotes.get(selectedPosition);
    }

    @Override
    public int getCount() {
        return remotes.size();
    }

    @Override
    public Remote getItem(int position) {
        return remotes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView text = (CheckedTextView) convertView;
        if (text == null) {
            // Uses the platform's single-choice row, whose check mark is set below from
            // selectedPosition.
            text = (CheckedTextView) LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_single_choice, parent, false);
        }
        text.setText(RemoteNameUtil.getDisplayName(remotes.get(position)));
        // Set on every bind, so a recycled row does not keep another row's check.
        text.setChecked(position == selectedPosition);
        return text;
    }
}
