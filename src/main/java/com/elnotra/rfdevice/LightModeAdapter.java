/*
 * Builds the menu as plain one-line text rows. Each row takes its title from its menu entry and
 * gets its own click listener, so the popup needs no item-click handling. Taps go to onItemClick,
 * which acts on the device given at construction.
 */
package com.elnotra.rfdevice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elnotra.widget.DropDownMenuFactory;
import com.ixtetro.icontrol.RfDeviceRenameActivity;

import java.util.Arrays;
import java.util.List;

/**
 * The title-bar menu of an RF light or switch screen, shown in an ActionPopup. Its rows handle
 * their own taps: rename opens the rename screen for the device, delete removes the device and
 * closes its screen.
 */
public class LightModeAdapter extends BaseAdapter {

    private Context context;
    private RfDevice device;
    /**
     * Two rows, rename first and delete second; getCount and getItem read from this list.
     */
    private List<DropDownMenuFactory> items = Arrays.asList(DropDownMenuFactory.RENAME, DropDownMenuFactory.DELETE);

    public LightModeAdapter(Context context, RfDevice device) {
        this.context = context;
        this.device = device;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public DropDownMenuFactory getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as its TextView. Its click listener is set again on every call
        // because the row may now stand for another position.
        TextView label = (TextView) convertView;
        if (label == null) {
            label = (TextView) LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        final DropDownMenuFactory item = getItem(position);
        label.setText(item.getTitle(context));
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(item);
            }
        });
        return label;
    }

    private void onItemClick(DropDownMenuFactory item) {
        // Without a device every tap is ignored.
        if (device == null) {
            return;
        }
        switch (item) {
            case RENAME:
                Intent intent = new Intent(context, RfDeviceRenameActivity.class);
                // The device goes to the rename screen as a JSON string under intent_param_device.
                intent.putExtra("intent_param_device", JSON.toJSONString(device));
                context.startActivity(intent);
                break;
            case DELETE:
                // Removal matches by address and owner, and it also clears the manager's current
                // device when that device is the same one.
                RfDeviceManager.getInstance().removeDevice(device);
                // The screen is closed only when the context is an Activity.
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
                break;
            default:
                break;
        }
    }
}
