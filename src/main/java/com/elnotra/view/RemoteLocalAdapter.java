package com.elnotra.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnotra.util.RemoteNameUtil;
import com.ixtetro.icontrol.R;
import com.ixtetro.remote.entity.Remote;

import java.util.ArrayList;
import java.util.List;

/**
 * Remotes of the local code library, shown while searching it. The adapter shows the screen's
 * own lists: remotes whose name is among the names already saved are marked as added. Each row's
 * tag is its RemoteViewHolder, holding the remote shown.
 */
public class RemoteLocalAdapter extends BaseAdapter {

    private Context context;
    private List<Remote> remotes;
    private List<String> localNames;

    public RemoteLocalAdapter(Context context, List<Remote> remotes, List<String> localNames) {
        this.context = context;
        this.remotes = remotes == null ? new ArrayList<Remote>() : remotes;
        this.localNames = localNames == null ? new ArrayList<String>() : localNames;
    }

    public void remove(Remote remote) {
        remotes.remove(remote);
        notifyDataSetChanged();
    }

    public void clear() {
        remotes.clear();
        notifyDataSetChanged();
    }

    /**
     * For rows added to the shared list after the adapter was built.
     */
    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    /**
     * Null outside the list.
     */
    public Remote getRemote(int position) {
        if (position < 0 || position >= remotes.size()) {
            return null;
        }
        return remotes.get(position);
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
        RemoteViewHolder holder;
        if (convertView == null) {
            holder = new RemoteViewHolder();
            holder.row = RemoteListAdapter3.RemoteRowHolder.of(context, null, parent);
            convertView = holder.row.root;
            // The row's tag is this holder, which the long press reads the remote from.
            convertView.setTag(holder);
        } else {
            holder = (RemoteViewHolder) convertView.getTag();
        }
        Remote remote = remotes.get(position);
        holder.remote = remote;
        holder.row.bind(remote);
        holder.row.action.setVisibility(View.GONE);
        if (localNames.contains(RemoteNameUtil.getDisplayName(remote))) {
            holder.row.state.setText(R.string.adapter_already_added);
        } else {
            holder.row.state.setText("");
        }
        return convertView;
    }

    public final class RemoteViewHolder {
        public Remote remote;
        RemoteListAdapter3.RemoteRowHolder row;
    }
}
