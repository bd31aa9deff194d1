/*
 * Builds the list of control ids once, in the constructor, and shows each id as an icon cell with
 * its title. The host maps a tapped position back to an id through getControlId or getItemId.
 * setConnectState stores the plug's connection state and redraws the grid. Every cell is drawn at
 * full opacity only while that state is CONNECTSUCCESS.
 */
package com.elnotra.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnotra.view.fragment.IxtetroUBangControlFragment.ConnectState;
import com.ixtetro.icontrol.R;
import com.ixtetro.wifi.plug.WifiPlug;

import java.util.ArrayList;
import java.util.List;

/**
 * The controls of a Wi-Fi plug or U-bang as a grid: air conditioner, temperature, timer, RF
 * devices (U-bangs only, group 1), share and sleep. Each cell stands for one of the CONTROL_ ids,
 * which the screen's presenter acts on. Until the plug is connected the cells are dimmed.
 */
public class UbangControlAdapter extends BaseAdapter {

    public static final int CONTROL_AIR = 1;
    public static final int CONTROL_TEMP = 2;
    public static final int CONTROL_TIMER = 3;
    public static final int CONTROL_RF_DEVICE = 4;
    public static final int CONTROL_SHARE = 5;
    public static final int CONTROL_SLEEP = 6;

    private Context context;
    private WifiPlug wifiPlug;
    private ConnectState connectState;
    /**
     * The order here is the cell order; it does not change after construction.
     */
    private List<Integer> controls = new ArrayList<>();

    public UbangControlAdapter(Context context, WifiPlug wifiPlug, ConnectState connectState) {
        this.context = context;
        this.wifiPlug = wifiPlug;
        this.connectState = connectState;
        controls.add(CONTROL_AIR);
        controls.add(CONTROL_TEMP);
        controls.add(CONTROL_TIMER);
        // Only a plug whose group is 1 gets the RF cell, and a null plug gets none. With it there
        // are six cells, AIR, TEMP, TIMER, RF, SHARE and SLEEP, so position 3 is RF. Without it
        // there are five cells and position 3 is SHARE.
        if (wifiPlug != null && wifiPlug.getGroup() == 1) {
            controls.add(CONTROL_RF_DEVICE);
        }
        controls.add(CONTROL_SHARE);
        controls.add(CONTROL_SLEEP);
    }

    public void setConnectState(ConnectState connectState) {
        this.connectState = connectState;
        notifyDataSetChanged();
    }

    /**
     * Callers translate positions through here rather than comparing them with the CONTROL_
     * values, because every position after TIMER shifts with the RF cell.
     */
    public int getControlId(int position) {
        return controls.get(position);
    }

    @Override
    public int getCount() {
        return controls.size();
    }

    @Override
    public Integer getItem(int position) {
        return controls.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Unlike the position, the id is the control constant, so a listener given the item id
        // gets the control directly.
        return controls.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_adapter_cell, parent, false);
            // The mark view is hidden at inflation only; cells recycled from this adapter already
            // have it hidden.
            convertView.findViewById(R.id.img_cell_mark).setVisibility(View.GONE);
        }
        ImageView icon = convertView.findViewById(R.id.img_cell_icon);
        TextView name = convertView.findViewById(R.id.txt_cell_title);
        switch (controls.get(position)) {
            case CONTROL_AIR:
                icon.setImageResource(R.drawable.btn_quick_mode);
                name.setText(R.string.adapter_control_air);
                break;
            case CONTROL_TEMP:
                icon.setImageResource(R.drawable.btn_quick_auto);
                name.setText(R.string.adapter_control_temp);
                break;
            case CONTROL_TIMER:
                icon.setImageResource(R.drawable.btn_quick_time);
                name.setText(R.string.adapter_control_timer);
                break;
            case CONTROL_RF_DEVICE:
                icon.setImageResource(R.drawable.ubang_icon2);
                name.setText(R.string.adapter_control_rf);
                break;
            case CONTROL_SHARE:
                icon.setImageResource(R.drawable.navbar_share);
                name.setText(R.string.adapter_control_share);
                break;
            // SLEEP falls to the default branch, as would any id not listed above.
            default:
                icon.setImageResource(R.drawable.btn_power);
                name.setText(R.string.adapter_control_sleep);
                break;
        }
        // Any other state, including null, dims the cell to 40% opacity; the cell is still
        // returned and drawn.
        convertView.setAlpha(connectState == ConnectState.CONNECTSUCCESS ? 1f : 0.4f);
        return convertView;
    }
}
