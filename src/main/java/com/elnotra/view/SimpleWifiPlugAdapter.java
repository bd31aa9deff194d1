/*
 * Binds a list of Wi-Fi plugs to expandable rows. Each row's four text views are cached in a
 * ViewHolder, stored as the row's tag, so recycled rows skip the lookups. Every bind rewrites all
 * four views, so no text from a plug shown earlier survives in a reused row.
 */
package com.elnotra.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.andexert.expandablelayout.library.ExpandableLayoutListView;
import com.ixtetro.icontrol.R;
import com.ixtetro.wifi.plug.WifiPlug;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's Wi-Fi plugs as expandable rows: the header shows the plug's name and whether it is
 * online (state 1); tapping it opens the plug's address and firmware version.
 */
public class SimpleWifiPlugAdapter extends BaseAdapter {

    /**
     * The only state value shown as online. Any other value, including unknown ones, is shown as
     * offline.
     */
    private static final int STATE_ONLINE = 1;

    private Context context;
    private List<WifiPlug> plugs;
    private ExpandableLayoutListView listView;

    public SimpleWifiPlugAdapter(Context context, List<WifiPlug> plugs, ExpandableLayoutListView listView) {
        this.context = context;
        // A null list becomes empty, so the list shows no rows.
        this.plugs = plugs == null ? new ArrayList<WifiPlug>() : plugs;
        this.listView = listView;
    }

    @Override
    public int getCount() {
        return plugs.size();
    }

    @Override
    public WifiPlug getItem(int position) {
        return plugs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Each row holds an ExpandableLayoutItem, which the list opens and closes on a tap.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_wifiplug_simple, parent, false);
            holder = new ViewHolder();
            holder.name = convertView.findViewById(R.id.txt_wifiplug_name);
            holder.state = convertView.findViewById(R.id.txt_wifiplug_state);
            holder.ip = convertView.findViewById(R.id.txt_wifiplug_ip);
            holder.version = convertView.findViewById(R.id.txt_wifiplug_version);
            convertView.setTag(holder);
        } else {
            // Every row this adapter inflates is given a ViewHolder tag above, so a recycled row
            // always has one.
            holder = (ViewHolder) convertView.getTag();
        }
        WifiPlug plug = plugs.get(position);
        holder.name.setText(plug.getName());
        holder.state.setText(plug.getState() == STATE_ONLINE ? R.string.adapter_plug_online : R.string.adapter_plug_offline);
        // A missing address or version shows as empty text rather than reaching setText as null.
        holder.ip.setText(plug.getIp() == null ? "" : plug.getIp());
        holder.version.setText(plug.getVersion() == null ? "" : plug.getVersion());
        return convertView;
    }

    /**
     * Holds one row's views, found once when the row is inflated.
     */
    static class ViewHolder {
        TextView name;
        TextView state;
        TextView ip;
        TextView version;
    }
}
