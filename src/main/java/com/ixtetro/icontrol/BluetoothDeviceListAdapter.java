/*
 * Binds Bluetooth devices to list rows, each with a name, an icon, one button and a grid of apps
 * bound to the device. The icon and button label come from the stored device type and state. A tap
 * is routed by the button's current label: the connect label starts a connection through the
 * connection manager, falling back to the profile connector and recording that fallback, while any
 * other label opens SelectAppForBtActivity for the device. The connecting label shown after a tap
 * lasts only until the row is next bound, because binding sets the label from whether the state is
 * 1.
 */
package com.ixtetro.icontrol;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnotra.ItemClickListener;
import com.elnotra.util.AppLauncher;
import com.elnotra.util.StatisticsUtil;
import com.elnotra.widget.MyGridView;
import com.ixtetro.bluetooth.entity.BluetoothAppInfo;
import com.ixtetro.bluetooth.entity.BluetoothDeviceInfo;
import com.ixtetro.bluetooth.profile.BluetoothProfileConnector;
import com.ixtetro.bluetooth.utils.BluetoothConnectionManager;

import java.util.List;

public class BluetoothDeviceListAdapter extends BaseAdapter {

    Activity activity;
    BluetoothAdapter bluetoothAdapter;
    /**
     * The caller's list, read directly on every call; changes to it need notifyDataSetChanged.
     */
    List<BluetoothDeviceInfo> devices;

    public BluetoothDeviceListAdapter(Activity activity, List<BluetoothDeviceInfo> devices) {

        this.activity = activity;
        this.devices = devices;
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder viewHolder;
        // Rows are recycled, and the holder stored as the view's tag saves repeating the child
        // lookups.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(activity).inflate(R.layout.layout_list_bt_item, parent, false);
            viewHolder.icon = view.findViewById(R.id.img_device);
            viewHolder.name = view.findViewById(R.id.text_device);
            viewHolder.connectButton = view.findViewById(R.id.btn_connect);
            viewHolder.appGrid = view.findViewById(R.id.mygridview);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        // Re-enabled on each bind because a recycled button may still be disabled from an earlier
        // connect tap.
        viewHolder.connectButton.setEnabled(true);
        // 1024: audio/video major class; 1028: headset; 1032: hands-free. State 1 = connected
        if (devices.get(position).getDeviceType() != 1028
                && devices.get(position).getDeviceType() != 1032) {
            // Types 1028 and 1032 fall to the last branch and share the amplifier icons with 1024;
            // other types use bt_other. Any state other than 1, including connecting, shows the
            // connect label, so a tap on it starts a new connection.
            if (devices.get(position).getDeviceType() == 1024) {
                if (devices.get(position).getState() == 1) {
                    viewHolder.connectButton.setText(activity.getString(R.string.ixtetro_bluetooth_connect_app));
                    viewHolder.icon.setImageResource(R.drawable.bt_amplifier1);
                } else {
                    viewHolder.connectButton.setText(activity.getString(R.string.ixtetro_public_connect));
                    viewHolder.icon.setImageResource(R.drawable.bt_amplifier0);
                }
            } else if (devices.get(position).getState() == 1) {
                viewHolder.connectButton.setText(activity.getString(R.string.ixtetro_bluetooth_connect_app));
                viewHolder.icon.setImageResource(R.drawable.bt_other1);
            } else {
                viewHolder.connectButton.setText(activity.getString(R.string.ixtetro_public_connect));
                viewHolder.icon.setImageResource(R.drawable.bt_other0);
            }
        } else {
            if (devices.get(position).getState() == 1) {
                viewHolder.connectButton.setText(activity.getString(R.string.ixtetro_bluetooth_connect_app));
                viewHolder.icon.setImageResource(R.drawable.bt_amplifier1);
            } else {
                viewHolder.connectButton.setText(activity.getString(R.string.ixtetro_public_connect));
                viewHolder.icon.setImageResource(R.drawable.bt_amplifier0);
            }
        }
        viewHolder.name.setText(devices.get(position).getDeviceName());
        // Resolved from the stored address at bind time and captured by the listener below.
        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(devices.get(position).getAddress());
        final ViewHolder clickHolder = viewHolder;
        viewHolder.connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Compares against the localized connect string, so the label text, not the stored
                // state, decides the action. Disabling the button stops a second tap, which would
                // see the connecting label and take the else branch as if the device were
                // connected.
                if (clickHolder.connectButton.getText().toString().equals(activity.getString(R.string.ixtetro_public_connect))) {
                    clickHolder.connectButton.setText(activity.getString(R.string.ixtetro_public_connecting));
                    clickHolder.connectButton.setEnabled(false);
                    if (!BluetoothConnectionManager.getInstance().tryConnect(device)) {
                        // Recorded only when the connection manager declines and the profile
                        // connector is used.
                        StatisticsUtil.recordProfileConnect();
                        BluetoothProfileConnector.getInstance(activity).connect(device);
                    }
                } else {
                    Intent intent = new Intent(activity, SelectAppForBtActivity.class);
                    // The audio type follows the remote device's live major class of 1024 rather
                    // than the stored type.
                    if (device.getBluetoothClass().getMajorDeviceClass() == 1024) {
                        intent.putExtra("intent_param_type", "audio/*");
                    }
                    intent.putExtra("intent_param_mac", device.getAddress());    //附加蓝牙模块MAC地址
                    // Marks the launch origin as Ability.
                    intent.putExtra("intent_param_from", "Ability");
                    activity.startActivity(intent);
                }
            }
        });


        final List<BluetoothAppInfo> appInfos = devices.get(position).getAppInfoList();
        // A null or empty app list hides the grid; otherwise a new grid adapter is built on every
        // bind.
        if (appInfos == null || appInfos.isEmpty()) {
            viewHolder.appGrid.setVisibility(View.GONE);
        } else {
            viewHolder.appGrid.setVisibility(View.VISIBLE);
            BindAppGridAdapter gridAdapter = new BindAppGridAdapter(activity, appInfos);
            viewHolder.appGrid.setAdapter(gridAdapter);
            // pos indexes this device's app list; a launch failure is printed, logged with its
            // message and otherwise ignored.
            viewHolder.appGrid.setOnItemClickListener(new ItemClickListener() {

                @Override
                public void onItemClicked(AdapterView<?> adapterView, View view, int pos, long id) {
                    try {
                        AppLauncher.openApp(activity, appInfos.get(pos).getPackageName());
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("打开app", String.valueOf(e.getMessage()));
                    }

                }
            });
        }
        return view;
    }

    /**
     * Caches the four child views looked up when the row was inflated.
     */
    private static class ViewHolder {
        ImageView icon;
        TextView name;
        Button connectButton;
        MyGridView appGrid;
    }
}
