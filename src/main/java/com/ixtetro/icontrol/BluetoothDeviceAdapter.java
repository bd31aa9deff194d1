/*
 * Binds a list of Bluetooth devices to rows of the floating layout. Each row shows a name, an icon
 * and a connect button chosen from the device type and connection state, plus a grid of apps bound
 * to the device. A tap on a disconnected row checks that Bluetooth is on, tries the connection
 * manager, falls back to the profile connector, marks the device connecting, redraws and posts an
 * event. A tap on a connected row opens SelectAppForBtActivity for that device's address.
 * Connection state lives on the BluetoothDeviceInfo objects of the caller's list, which this
 * adapter both reads and writes, so whoever else updates that state must call notifyDataSetChanged
 * for rows to change.
 */
package com.ixtetro.icontrol;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elnotra.ItemClickListener;
import com.elnotra.app.Event;
import com.elnotra.dev.DeviceUtils;
import com.elnotra.util.AppLauncher;
import com.elnotra.widget.MyGridView;
import com.ixtetro.bluetooth.entity.BluetoothAppInfo;
import com.ixtetro.bluetooth.entity.BluetoothDeviceInfo;
import com.ixtetro.bluetooth.profile.BluetoothProfileConnector;
import com.ixtetro.bluetooth.utils.BluetoothConnectionManager;

import java.util.List;

public class BluetoothDeviceAdapter extends BaseAdapter {

    Activity activity;
    BluetoothAdapter bluetoothAdapter;
    /**
     * Held by reference, not copied: getCount and getItem read the caller's list directly, so any
     * change to it must be followed by notifyDataSetChanged before the list view asks for rows
     * again.
     */
    List<BluetoothDeviceInfo> devices;

    public BluetoothDeviceAdapter(Activity activity, List<BluetoothDeviceInfo> devices) {

        this.activity = activity;
        this.devices = devices;
        // Fetched once and reused in the click handlers to turn each stored address string into a
        // BluetoothDevice.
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
        // The id is just the position, so ids shift when entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder viewHolder;
        // A row is inflated only when there is no view to recycle, and its child lookups are
        // cached in a ViewHolder kept as the view's tag. Because views are reused across
        // positions, every branch below has to reset each widget it touches, or one row's text,
        // visibility or animation shows on another.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(activity).inflate(R.layout.layout_float_list_bt_item, parent, false);
            viewHolder.icon = view.findViewById(R.id.img_device);
            viewHolder.name = view.findViewById(R.id.text_device);
            viewHolder.connectButton = view.findViewById(R.id.btn_connect);
            viewHolder.appGrid = view.findViewById(R.id.mygridview);
            viewHolder.refreshButton = view.findViewById(R.id.imgbtn_refresh);
            viewHolder.connectLayout = view.findViewById(R.id.rlayout_connect);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        final BluetoothDeviceInfo device = devices.get(position);
        // A null entry skips all binding, so a recycled view keeps whatever the previous row left
        // in it.
        if (device != null) {
            viewHolder.name.setText(device.getDeviceName());
            // The listener is replaced on every bind and captures this row's device, so a recycled
            // button acts on the device it currently shows. A tap while the state is -1 matches
            // neither branch and does nothing.
            viewHolder.connectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // state: 0 = disconnected, 1 = connected, -1 = connecting
                    if (device.getState() == 0) {
                        // With Bluetooth off, event 6009 is posted with TRUE and the device, and
                        // the state stays 0 so the button can be tapped again.
                        if (!DeviceUtils.isBluetoothEnabled(activity.getApplicationContext())) {
                            new Event(6009, Boolean.TRUE, device).send();
                            return;
                        }
                        // The state is set before the connect calls and again after them, so it is
                        // -1 when the list redraws, whatever those calls did to this shared
                        // object.
                        device.setState(-1);

                        // If tryConnect returns false, the same remote device goes to the profile
                        // connector instead; both receive a BluetoothDevice built from the stored
                        // address.
                        if (!BluetoothConnectionManager.getInstance().tryConnect(bluetoothAdapter.getRemoteDevice(device.getAddress()))) {
                            BluetoothProfileConnector.getInstance(activity).connect(
                                    bluetoothAdapter.getRemoteDevice(device.getAddress()));
                        }

                        device.setState(-1);
                        // Redraws every row, so this one enters the branch for state -1: the
                        // button hides and the refresh icon spins.
                        notifyDataSetChanged();
                        new Event(6008, device).send();

                    } else if (device.getState() == 1) {
                        Intent intent = new Intent(activity, SelectAppForBtActivity.class);
                        BluetoothDevice btDevice = bluetoothAdapter.getRemoteDevice(device.getAddress());
                        if (btDevice.getBluetoothClass().getMajorDeviceClass() == 1024) {
                            intent.putExtra("intent_param_type", "audio/*");
                        }
                        intent.putExtra("intent_param_mac", device.getAddress());    //附加蓝牙模块MAC地址
                        activity.startActivity(intent);
                    }
                }
            });

            // 1024: audio/video major class; 1028: headset; 1032: hands-free
            if (device.getDeviceType() != 1028 && device.getDeviceType() != 1032) {
                if (device.getDeviceType() == 1024) {
                    if (device.getState() == 1) {
                        viewHolder.connectButton.setText(activity.getString(R.string.ixtetro_bluetooth_connect_app));
                        viewHolder.connectButton.setTextColor(ContextCompat.getColor(activity, R.color.brilliant_blue));
                        viewHolder.icon.setImageResource(R.drawable.bt_amplifier1);
                        viewHolder.connectButton.setVisibility(View.VISIBLE);
                        // Clearing the animation and hiding the refresh icon undoes a spinner left
                        // by a recycled connecting row.
                        viewHolder.refreshButton.clearAnimation();
                        viewHolder.refreshButton.setVisibility(View.GONE);
                    } else if (device.getState() == 0) {
                        viewHolder.connectButton.setText(activity.getString(R.string.ixtetro_public_connect));
                        viewHolder.connectButton.setTextColor(ContextCompat.getColor(activity, R.color.text_head_black));
                        viewHolder.icon.setImageResource(R.drawable.bt_amplifier0);
                        viewHolder.connectButton.setVisibility(View.VISIBLE);
                        viewHolder.refreshButton.clearAnimation();
                        viewHolder.refreshButton.setVisibility(View.GONE);
                    } else {
                        viewHolder.icon.setImageResource(R.drawable.bt_amplifier0);
                        viewHolder.connectButton.setVisibility(View.GONE);
                        viewHolder.refreshButton.setVisibility(View.VISIBLE);
                        Animation operatingAnim = AnimationUtils.loadAnimation(activity, R.anim.wifi_probe);
                        viewHolder.refreshButton.setAnimation(operatingAnim);
                    }
                } else {
                    if (device.getState() == 1) {
                        viewHolder.connectButton.setText(activity.getString(R.string.ixtetro_bluetooth_connect_app));
                        viewHolder.connectButton.setTextColor(ContextCompat.getColor(activity, R.color.brilliant_blue));
                        viewHolder.icon.setImageResource(R.drawable.bt_other1);
                        viewHolder.connectButton.setVisibility(View.VISIBLE);
                        viewHolder.refreshButton.clearAnimation();
                        viewHolder.refreshButton.setVisibility(View.GONE);
                    } else if (device.getState() == 0) {
                        viewHolder.connectButton.setText(activity.getString(R.string.ixtetro_public_connect));
                        viewHolder.connectButton.setTextColor(ContextCompat.getColor(activity, R.color.text_head_black));
                        viewHolder.icon.setImageResource(R.drawable.bt_other0);
                        viewHolder.connectButton.setVisibility(View.VISIBLE);
                        viewHolder.refreshButton.clearAnimation();
                        viewHolder.refreshButton.setVisibility(View.GONE);
                    } else {
                        viewHolder.connectButton.setVisibility(View.GONE);
                        viewHolder.refreshButton.setVisibility(View.VISIBLE);
                        viewHolder.icon.setImageResource(R.drawable.bt_other0);
                        Animation operatingAnim = AnimationUtils.loadAnimation(activity, R.anim.wifi_probe);
                        viewHolder.refreshButton.setAnimation(operatingAnim);
                    }
                }

            } else {
                if (device.getState() == 1) {
                    viewHolder.connectButton.setText(activity.getString(R.string.ixtetro_bluetooth_connect_app));
                    viewHolder.connectButton.setTextColor(ContextCompat.getColor(activity, R.color.brilliant_blue));
                    viewHolder.icon.setImageResource(R.drawable.bt_amplifier1);
                    viewHolder.connectButton.setVisibility(View.VISIBLE);
                    viewHolder.refreshButton.clearAnimation();
                    viewHolder.refreshButton.setVisibility(View.GONE);
                } else if (device.getState() == 0) {
                    viewHolder.connectButton.setText(activity.getString(R.string.ixtetro_public_connect));
                    viewHolder.connectButton.setTextColor(ContextCompat.getColor(activity, R.color.text_head_black));
                    viewHolder.icon.setImageResource(R.drawable.bt_amplifier0);
                    viewHolder.connectButton.setVisibility(View.VISIBLE);
                    viewHolder.refreshButton.clearAnimation();
                    viewHolder.refreshButton.setVisibility(View.GONE);
                } else {
                    viewHolder.connectButton.setVisibility(View.GONE);
                    viewHolder.refreshButton.setVisibility(View.VISIBLE);
                    viewHolder.icon.setImageResource(R.drawable.bt_amplifier0);
                    Animation operatingAnim = AnimationUtils.loadAnimation(activity, R.anim.wifi_probe);
                    viewHolder.refreshButton.setAnimation(operatingAnim);
                }
            }

            final List<BluetoothAppInfo> appInfos = devices.get(position).getAppInfoList();
            // With no bound apps, only the connect layout shows.
            if (appInfos == null || appInfos.isEmpty()) {
                viewHolder.connectLayout.setVisibility(View.VISIBLE);
                viewHolder.appGrid.setVisibility(View.GONE);
            } else {
                viewHolder.appGrid.setVisibility(View.VISIBLE);

                // With bound apps the grid always shows, and the connect layout hides only for a
                // connected device, so a disconnected device shows both.
                if (device.getState() == 1) {
                    viewHolder.connectLayout.setVisibility(View.GONE);
                } else {
                    viewHolder.connectLayout.setVisibility(View.VISIBLE);
                }

                // A new grid adapter is built on every bind from this device's current app list.
                BindAppGridAdapter gridAdapter = new BindAppGridAdapter(activity, appInfos);
                viewHolder.appGrid.setAdapter(gridAdapter);
                // The listener's position parameter shadows the row position and indexes the app
                // list. A failed launch is printed and otherwise ignored.
                viewHolder.appGrid.setOnItemClickListener(new ItemClickListener() {
                    @Override
                    public void onItemClicked(AdapterView<?> parent, View view, final int position, long id) {
                        try {
                            AppLauncher.openApp(activity, appInfos.get(position).getPackageName());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        return view;
    }

    /**
     * Holds the row's child views, so rebinding a recycled view needs no further findViewById
     * calls.
     */
    private static class ViewHolder {

        ImageView icon;
        TextView name;
        Button connectButton;
        MyGridView appGrid;
        ImageButton refreshButton;
        RelativeLayout connectLayout;
    }
}
