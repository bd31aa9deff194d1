/*
 * A grid adapter that shows one cell per device type, with the type's picture resource and name.
 * It keeps the caller's list, and a null list becomes empty. Cells reuse their holder through the
 * recycled view's tag.
 */
package com.elnotra.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnotra.rfdevice.RfModelItem;
import com.ixtetro.icontrol.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The RF device types a U-bang can add, one grid cell each with the type's picture and name.
 */
public class IxtetroUbangRfDeviceTypeAdapter extends BaseAdapter {

    private Context context;
    private List<RfModelItem> types;

    public IxtetroUbangRfDeviceTypeAdapter(Context context, List<RfModelItem> types) {
        this.context = context;
        this.types = types == null ? new ArrayList<RfModelItem>() : types;
    }

    @Override
    public int getCount() {
        return types.size();
    }

    @Override
    public RfModelItem getItem(int position) {
        return types.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_adapter_cell, parent, false);
            holder = new ViewHolder();
            holder.icon = convertView.findViewById(R.id.img_cell_icon);
            holder.name = convertView.findViewById(R.id.txt_cell_title);
            // The corner mark is hidden once, when the cell is inflated. No bind shows it again,
            // so recycled cells stay unmarked.
            convertView.findViewById(R.id.img_cell_mark).setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RfModelItem type = types.get(position);
        // A drawable id of 0 means there is no picture. The image is cleared instead of passing 0
        // to setImageResource, and clearing also removes the picture a recycled cell showed
        // before.
        if (type.getDrawable() != 0) {
            holder.icon.setImageResource(type.getDrawable());
        } else {
            holder.icon.setImageDrawable(null);
        }
        // The name is set on every bind, so a recycled cell does not keep the old type's name.
        holder.name.setText(type.getName());
        return convertView;
    }

    static class ViewHolder {
        ImageView icon;
        TextView name;
    }
}
