/*
 * Lists RF device commands as one-line text rows, each labelled by its description.
 */
package com.elnotra.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnotra.rfdevice.RfDevice2;

import java.util.ArrayList;
import java.util.List;

/**
 * The commands an RF device offers, by their description.
 */
public class RfDeviceAdapter extends BaseAdapter {

    private Context context;
    private List<RfDevice2> commands;

    public RfDeviceAdapter(Context context, List<RfDevice2> commands) {
        this.context = context;
        // A null list becomes an empty one. A given list is used as is, so the caller's edits show
        // after notifyDataSetChanged.
        this.commands = commands == null ? new ArrayList<RfDevice2>() : commands;
    }

    @Override
    public int getCount() {
        return commands.size();
    }

    @Override
    public RfDevice2 getItem(int position) {
        // Returns the command object itself, so a click handler can read it by position.
        return commands.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views handed back for reuse are the TextViews inflated below, so only their text is
        // reset.
        TextView text = (TextView) convertView;
        if (text == null) {
            text = (TextView) LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        text.setText(commands.get(position).getDesc());
        return text;
    }
}
