/*
 * Lists channel entries as rows; for each entry the name comes from the map by its channel id and
 * the number from the entry itself. Both the list and the map are kept by reference and read again
 * on every bind, so a row shows whatever they hold when it is drawn.
 */
package com.elnotra.view;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtetro.icontrol.R;
import com.ixtetro.tv.entity.ChannelNum;
import com.ixtetro.tv.entity.TvChannel;

import java.util.ArrayList;
import java.util.List;

/**
 * The channels already in the operator's channel config: each row shows the channel number and
 * the channel's name, looked up by channel id. Rows follow the order of the list given.
 */
public class ChannelAddedAdapter extends BaseAdapter {

    private List<ChannelNum> channelNums;
    private SparseArray<?> channelMap;
    private Context context;

    public ChannelAddedAdapter(List<ChannelNum> channelNums, SparseArray<?> channelMap, Context context) {
        this.context = context;
        setData(channelNums, channelMap);
    }

    /**
     * Keeps the caller's list and map; call notifyDataSetChanged after changing them.
     */
    public void setData(List<ChannelNum> channelNums, SparseArray<?> channelMap) {
        this.channelNums = channelNums == null ? new ArrayList<ChannelNum>() : channelNums;
        // The map's value type is open, so each row checks the value it gets before reading a
        // name.
        this.channelMap = channelMap == null ? new SparseArray<>() : channelMap;
    }

    @Override
    public int getCount() {
        return channelNums.size();
    }

    @Override
    public ChannelNum getItem(int position) {
        // No range check: a position outside the list throws from List.get.
        return channelNums.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a new row is set up: the icon, subtitle and action views are hidden once, and
        // recycled rows keep that state and reach their holder through the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_adapter_row, parent, false);
            holder = new ViewHolder();
            holder.num = convertView.findViewById(R.id.txt_row_state);
            holder.name = convertView.findViewById(R.id.txt_row_title);
            convertView.findViewById(R.id.img_row_icon).setVisibility(View.GONE);
            convertView.findViewById(R.id.txt_row_subtitle).setVisibility(View.GONE);
            convertView.findViewById(R.id.img_row_action).setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ChannelNum channelNum = channelNums.get(position);
        // A missing id gives null, and a value of another type fails the instanceof check; both
        // leave the name blank while the number still shows.
        Object channel = channelMap.get(channelNum.getChannel_id());
        holder.name.setText(channel instanceof TvChannel ? ((TvChannel) channel).getName() : "");
        holder.num.setText(String.valueOf(channelNum.getNum()));
        return convertView;
    }

    static class ViewHolder {
        TextView num;
        TextView name;
    }
}
