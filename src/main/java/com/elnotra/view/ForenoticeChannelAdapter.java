/*
 * A list adapter that draws one row per channel item, with the channel name in the title, the
 * current programme in the subtitle and the channel number in the state slot, and turns a tap into
 * a channel-change event. The constructor and both updateData overloads all pass through setItems.
 * setItems swaps in a non-null list and redraws, so getCount, getItem and getView never see a null
 * list. Each row's click listener keeps the item it was bound to. sendChannel posts the event only
 * while a remote is set.
 */
package com.elnotra.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnotra.app.Event;
import com.elnotra.tv.entity.ChannelForenoticeItem;
import com.ixtetro.icontrol.R;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.tv.entity.ChannelConfig;
import com.ixtetro.tv.entity.ChannelNum;
import com.ixtetro.tv.entity.Forenotice;

import java.util.ArrayList;
import java.util.List;

/**
 * The channels of the set-top box's channel config, each with its number, its name and the
 * programme on now. Tapping a channel posts event 21103 with its number, which the host's channel
 * send view sends through the remote.
 */
public class ForenoticeChannelAdapter extends BaseAdapter {

    private Context context;
    private List<ChannelNum> channelNums;
    private List<ChannelForenoticeItem> items;
    /**
     * When this is null, taps on rows post nothing (see sendChannel).
     */
    private Remote remote;
    private ChannelConfig channelConfig;

    public ForenoticeChannelAdapter(Context context, List<ChannelNum> channelNums, List<ChannelForenoticeItem> items, Remote remote, ChannelConfig channelConfig) {
        this.context = context;
        this.remote = remote;
        // Goes through the same path as later updates, so a null item list becomes an empty one
        // here too.
        updateData(channelNums, items, channelConfig);
    }

    /**
     * Keeps the caller's list and redraws.
     */
    public void setItems(List<ChannelForenoticeItem> items) {
        this.items = items == null ? new ArrayList<ChannelForenoticeItem>() : items;
        notifyDataSetChanged();
    }

    /**
     * Replaces only the items; the channel numbers and channel config stay as they were.
     */
    public void updateData(List<ChannelForenoticeItem> items) {
        setItems(items);
    }

    public void updateData(List<ChannelNum> channelNums, List<ChannelForenoticeItem> items, ChannelConfig channelConfig) {
        // The channel numbers and config are kept as given, including null, and are not checked
        // here.
        this.channelNums = channelNums;
        this.channelConfig = channelConfig;
        setItems(items);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ChannelForenoticeItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when the list changes and do not stay with a channel.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Both image slots of the shared row layout are hidden once, when the row is inflated;
            // a recycled view comes back with them still hidden, so nothing is redone in the else
            // branch.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_adapter_row, parent, false);
            holder = new ViewHolder();
            holder.name = convertView.findViewById(R.id.txt_row_title);
            holder.program = convertView.findViewById(R.id.txt_row_subtitle);
            holder.num = convertView.findViewById(R.id.txt_row_state);
            convertView.findViewById(R.id.img_row_icon).setVisibility(View.GONE);
            convertView.findViewById(R.id.img_row_action).setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ChannelForenoticeItem item = items.get(position);
        // A missing channel, programme or number shows as an empty string, which also clears the
        // text left from the item this recycled view showed before.
        holder.name.setText(item.getTvChannel() == null ? "" : item.getTvChannel().getName());
        Forenotice now = item.getNowForenotice();
        holder.program.setText(now == null || now.getPn() == null ? "" : now.getPn());
        holder.num.setText(item.getChannelNum() == null ? "" : String.valueOf(item.getChannelNum().getNum()));
        // A new listener is set on every bind, so a recycled view sends the number of the item it
        // shows now, not the one it was first built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An item without a channel number does nothing when tapped.
                if (item.getChannelNum() != null) {
                    sendChannel(item.getChannelNum().getNum());
                }
            }
        });
        return convertView;
    }

    /**
     * The host's channel send view sends the number as the remote's digit keys on event 21103.
     */
    private void sendChannel(int num) {
        if (remote == null) {
            return;
        }
        // The channel number is boxed and passed as the event's payload.
        new Event(21103, Integer.valueOf(num)).send();
    }

    static class ViewHolder {
        TextView name;
        TextView program;
        TextView num;
    }
}
