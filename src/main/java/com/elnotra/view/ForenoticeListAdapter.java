/*
 * A list adapter that shows one programme per row from channel items. The title is the current
 * programme's name, the subtitle is the channel number and name, and the state slot is the
 * programme's time span. The item list is never null after construction or setItems, and rows
 * reuse their holder through the recycled view's tag. Rows get no click handling here.
 */
package com.elnotra.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnotra.tv.entity.ChannelForenoticeItem;
import com.ixtetro.icontrol.R;
import com.ixtetro.tv.entity.Forenotice;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Programmes of one style (favourites, search results or a programme type): the programme's
 * name, its channel with the channel number, and its start and end time.
 */
public class ForenoticeListAdapter extends BaseAdapter {

    private List<ChannelForenoticeItem> items;
    private Context context;
    /**
     * A single formatter shared by all rows and used only inside getView; it gives hours and
     * minutes in 24-hour form.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    public ForenoticeListAdapter(List<ChannelForenoticeItem> items, Context context) {
        // The caller's list is kept as it is, not copied; null becomes an empty list.
        this.items = items == null ? new ArrayList<ChannelForenoticeItem>() : items;
        this.context = context;
    }

    /**
     * Keeps the caller's list and redraws.
     */
    public void setItems(List<ChannelForenoticeItem> items) {
        this.items = items == null ? new ArrayList<ChannelForenoticeItem>() : items;
        notifyDataSetChanged();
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_adapter_row, parent, false);
            holder = new ViewHolder();
            // Same row layout as the channel list, but here the title holds the programme and the
            // state slot holds the time.
            holder.program = convertView.findViewById(R.id.txt_row_title);
            holder.channel = convertView.findViewById(R.id.txt_row_subtitle);
            holder.time = convertView.findViewById(R.id.txt_row_state);
            convertView.findViewById(R.id.img_row_icon).setVisibility(View.GONE);
            convertView.findViewById(R.id.img_row_action).setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ChannelForenoticeItem item = items.get(position);
        Forenotice forenotice = item.getNowForenotice();
        holder.program.setText(forenotice == null || forenotice.getPn() == null ? "" : forenotice.getPn());
        // The number goes before the name with a space between them: number 5 and name "News" give
        // "5 News". Without a number only the name shows. With a number but no channel the text is
        // "5 ".
        String channel = item.getTvChannel() == null ? "" : item.getTvChannel().getName();
        if (item.getChannelNum() != null) {
            channel = item.getChannelNum().getNum() + " " + channel;
        }
        holder.channel.setText(channel);
        String time = "";
        // The end time is added only after a start time. Start 20:00 and end 21:30 give
        // "20:00-21:30", a start alone gives "20:00", and no start leaves the slot empty even when
        // an end is set.
        if (forenotice != null && forenotice.getPt() != null) {
            time = timeFormat.format(forenotice.getPt());
            if (forenotice.getEt() != null) {
                time += "-" + timeFormat.format(forenotice.getEt());
            }
        }
        holder.time.setText(time);
        return convertView;
    }

    static class ViewHolder {
        TextView program;
        TextView channel;
        TextView time;
    }
}
