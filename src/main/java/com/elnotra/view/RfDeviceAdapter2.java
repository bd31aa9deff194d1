/*
 * Shows a list of RfDevice objects, one row per device, with the device's model as the row text.
 * updateModels replaces the contents and refreshes the list.
 */
package com.elnotra.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnotra.rfdevice.RfDevice;
import com.ixtetro.icontrol.R;

import java.util.ArrayList;
import java.util.List;

public class RfDeviceAdapter2 extends BaseAdapter {

    Context context;

    /**
     * The constructor keeps the caller's list itself, so updateModels clears and refills that same
     * list object.
     */
    List<RfDevice> models;

    static class RfDeviceViewHolder {

        TextView nameView;

    }

    public RfDeviceAdapter2(Context context, List<RfDevice> models) {
        this.context = context;
        this.models = models;
    }

    public void updateModels(List<RfDevice> models) {

        // A null list from the constructor is replaced with an empty one before refilling. The
        // models argument itself must not be null.
        if (this.models == null) {
            this.models = new ArrayList<>();
        }

        this.models.clear();
        this.models.addAll(models);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return models.size();
    }

    @Override
    public Object getItem(int position) {
        return models.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RfDeviceViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new RfDeviceViewHolder();

            LayoutInflater inflater = LayoutInflater.from(context);

            convertView = inflater.inflate(R.layout.item_list_remotes, null);

            viewHolder.nameView = (TextView) convertView.findViewById(R.id.txtview_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (RfDeviceViewHolder) convertView.getTag();
        }

        RfDevice remote = models.get(position);

        // The row text is the device's model, not a name.
        viewHolder.nameView.setText(remote.getModel());
        return convertView;
    }
}
