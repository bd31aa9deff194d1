/*
 * Drives an expandable list with one group per Scene and one child row per remote in that scene.
 * Group rows show the scene's display name. Child rows show the remote's name and model, and a
 * SyncRowHolder from ChannelSettingAdapter is bound with the page's SettingSource, the remote's
 * state and a click handler. Taps reach the listener given to setListener, which is read at click
 * time, so it may be set after the rows are drawn.
 */
package com.elnotra.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.elnotra.entity.remote.LocalRemote;
import com.elnotra.util.RemoteNameUtil;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.SceneRemoteSettingSyncActivity.SettingSource;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.Scene;

import java.util.List;

/**
 * The remotes of the sync page grouped by room, local or from the cloud. A remote row shows its
 * name and sync state; its button uploads a local remote or downloads a cloud one through the
 * listener.
 */
public class RemoteSettingsAdapter extends BaseExpandableListAdapter {

    public interface RemoteSettingsListener {
        void onRemoteClick(Remote remote);
    }

    private List<Scene> scenes;
    /**
     * Passed unchanged to each child row's bind.
     */
    private SettingSource source;
    private Context context;
    private RemoteSettingsListener listener;

    public RemoteSettingsAdapter(List<Scene> scenes, SettingSource source, Context context) {
        this.scenes = scenes;
        this.source = source;
        this.context = context;
    }

    public void setListener(RemoteSettingsListener listener) {
        this.listener = listener;
    }

    @Override
    public int getGroupCount() {
        // A null scene list counts as no groups.
        return scenes == null ? 0 : scenes.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<Remote> remotes = scenes.get(groupPosition).getRemotes();
        // A scene with a null remote list has no children, so getChild is asked only for positions
        // in a non-null list.
        return remotes == null ? 0 : remotes.size();
    }

    @Override
    public Scene getGroup(int groupPosition) {
        return scenes.get(groupPosition);
    }

    @Override
    public Remote getChild(int groupPosition, int childPosition) {
        return scenes.get(groupPosition).getRemotes().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, which shift when the lists change, so they are reported as not
        // stable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView text = (TextView) convertView;
        if (text == null) {
            text = (TextView) LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
            // The group background is set only on inflation, since it is the same for every group.
            text.setBackgroundResource(R.color.color_f3f4f6);
        }
        text.setText(RemoteNameUtil.getDisplayName(context, scenes.get(groupPosition).getName()));
        return text;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChannelSettingAdapter.SyncRowHolder holder = ChannelSettingAdapter.SyncRowHolder.of(context, convertView, parent);
        final Remote remote = getChild(groupPosition, childPosition);
        holder.title.setText(RemoteNameUtil.getDisplayName(remote));
        holder.subtitle.setText(remote.getModel() == null ? "" : remote.getModel());
        // Only a LocalRemote carries a sync state; any other Remote is bound with state 0.
        int state = remote instanceof LocalRemote ? ((LocalRemote) remote).getState() : 0;
        // The click handler is rebuilt on each bind, so a recycled row acts on its current remote.
        // With no listener set, a tap does nothing.
        holder.bind(source, state, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRemoteClick(remote);
                }
            }
        });
        return holder.root;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children report themselves as selectable so the expandable list delivers clicks on
        // remote rows.
        return true;
    }
}
