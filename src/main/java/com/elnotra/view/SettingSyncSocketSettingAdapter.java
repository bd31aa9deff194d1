package com.elnotra.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixtetro.icontrol.SceneRemoteSettingSyncActivity.SettingSource;
import com.ixtetro.wifi.plug.PlugEntity;

import java.util.List;

/**
 * The Wi-Fi plugs of the sync page, local or from the cloud, each with its name and how far its
 * upload or download has got. The page syncs them as a whole, so the rows have no button.
 */
public class SettingSyncSocketSettingAdapter extends BaseAdapter {

    private Context context;
    private List<PlugEntity> plugs;
    private SettingSource source;

    public SettingSyncSocketSettingAdapter(Context context, List<PlugEntity> plugs, SettingSource source) {
        this.context = context;
        this.plugs = plugs;
        this.source = source;
    }

    @Override
    public int getCount() {
        return plugs == null ? 0 : plugs.size();
    }

    @Override
    public PlugEntity getItem(int position) {
        return plugs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChannelSettingAdapter.SyncRowHolder holder = ChannelSettingAdapter.SyncRowHolder.of(context, convertView, parent);
        PlugEntity plug = plugs.get(position);
        holder.title.setText(plug.getName());
        holder.subtitle.setText(plug.getWifissid() == null ? "" : plug.getWifissid());
        holder.bind(source, plug.getLoadState(), null);
        return holder.root;
    }
}
