/*
 * Backs a single-choice list with one CheckedTextView row per DeviceType, labelled by
 * DeviceCheck.getDeviceName. The check mark is kept as a row position, not as a device. The
 * constructor finds it with indexOf, callers move it with setSelectedPosition, and each getView
 * compares its own position against it.
 */
package com.elnotra.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.elnotra.dev.DeviceCheck;
import com.elnotra.dev.DeviceType;

import java.util.ArrayList;
import java.util.List;

/**
 * The IR drivers available on this phone, one checkable row each, for choosing the one to use.
 * The driver in use starts checked; -1 means none is checked.
 */
public class DeviceListAdapter extends BaseAdapter {

    private Context context;
    private List<DeviceType> devices;
    private int selectedPosition;

    public DeviceListAdapter(Context context, List<DeviceType> devices, DeviceType current) {
        this.context = context;
        // A null list is replaced by an empty one, so getCount and getView need no null check.
        this.devices = devices == null ? new ArrayList<DeviceType>() : devices;
        // indexOf compares with equals, so a current that is null or not listed gives -1 and no
        // row starts checked.
        this.selectedPosition = this.devices.indexOf(current);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // The redraw clears the old check and shows the new one. Any int is accepted, and a value
        // outside 0..count-1 checks nothing.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public DeviceType getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView text = (CheckedTextView) convertView;
        if (text == null) {
            text = (CheckedTextView) LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_single_choice, parent, false);
        }
        text.setText(DeviceCheck.getDeviceName(devices.get(position)));
        text.setChecked(position == selectedPosition);
        return text;
    }
}
