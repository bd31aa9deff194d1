/*
 * A grid adapter that draws one cell per sensor device. Each cell has a fixed door icon, the
 * device's model text as its name, and a mark that shows only while the device's warning count is
 * above zero. setDevices swaps the list and redraws. A null list becomes empty, so the count and
 * lookups stay valid.
 */
package com.elnotra.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnotra.rfdevice.DoorMagDevice;
import com.ixtetro.icontrol.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The security sensors of a U-bang (door magnets and the like), one grid cell each with the
 * sensor's name; a sensor with unread alarms shows a mark.
 */
public class IxtetroEdaRfDevicesAdapter extends BaseAdapter {

    private Context context;
    private List<DoorMagDevice> devices;

    public IxtetroEdaRfDevicesAdapter(Context context, List<DoorMagDevice> devices) {
        this.context = context;
        this.devices = devices == null ? new ArrayList<DoorMagDevice>() : devices;
    }

    public void setDevices(List<DoorMagDevice> devices) {
        // The caller's list is kept, not copied, so later changes to it show on the next redraw.
        this.devices = devices == null ? new ArrayList<DoorMagDevice>() : devices;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public DoorMagDevice getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Uses the cell layout instead of the row layout that the list adapters use.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_adapter_cell, parent, false);
            holder = new ViewHolder();
            holder.icon = convertView.findViewById(R.id.img_cell_icon);
            holder.name = convertView.findViewById(R.id.txt_cell_title);
            holder.mark = convertView.findViewById(R.id.img_cell_mark);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DoorMagDevice device = devices.get(position);
        holder.icon.setImageResource(R.drawable.scene_btn_door);
        // The name slot shows the device's model text.
        holder.name.setText(device.getModel());
        // The icon and mark images are set again on every bind, including for recycled cells.
        holder.mark.setImageResource(R.drawable.new_icon);
        // Visibility is set both ways on every bind, so a recycled cell from a device with
        // warnings does not keep its mark. A count of 0 or less hides it.
        holder.mark.setVisibility(device.getWarningCount() > 0 ? View.VISIBLE : View.GONE);
        return convertView;
    }

    static class ViewHolder {
        ImageView icon;
        TextView name;
        ImageView mark;
    }
}
