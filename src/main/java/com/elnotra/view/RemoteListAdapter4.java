/*
 * Lists remotes as icon, name and model rows through the row holder of RemoteListAdapter3, and
 * lets setRemotes replace the whole list.
 */
package com.elnotra.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixtetro.remote.entity.Remote;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's remotes to choose one for a timer or a U-bang task, by name and model.
 */
public class RemoteListAdapter4 extends BaseAdapter {

    private Context context;
    private List<Remote> remotes;

    public RemoteListAdapter4(Context context, List<Remote> remotes) {
        this.context = context;
        // The given list is held as is, not copied.
        this.remotes = remotes == null ? new ArrayList<Remote>() : remotes;
    }

    public void setRemotes(List<Remote> remotes) {
        // A null list becomes empty, and notifying redraws the list with the new rows.
        this.remotes = remotes == null ? new ArrayList<Remote>() : remotes;
        notifyDataSetChanged();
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
        RemoteListAdapter3.RemoteRowHolder holder = RemoteListAdapter3.RemoteRowHolder.of(context, convertView, parent);
        holder.bind(remotes.get(position));
        // The shared row layout's state text and action icon are blanked, as this list shows
        // neither.
        holder.state.setText("");
        holder.action.setVisibility(View.GONE);
        return holder.root;
    }
}
