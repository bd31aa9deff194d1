/*
 * Binds probed Bluetooth devices to rows with a name, an icon, a connect button, a badge for new
 * devices and an app grid. App selection is started through probeFragment, so its result returns
 * to that fragment under request code 4. A tap on a disconnected device records a click, checks
 * that Bluetooth is on, connects through the connection manager with the profile connector as
 * fallback, marks the device -1, redraws and posts event 6008. A tap on a connected device records
 * a different click and opens app selection. Both the button label and the click action read the
 * state stored on the caller's BluetoothDeviceInfo objects, which this adapter also writes.
 */
package com.ixtetro.icontrol;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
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
import com.elnotra.app.Event;
import com.elnotra.util.AppLauncher;
import com.elnotra.util.StatisticsUtil;
import com.elnotra.dev.DeviceUtils;
import com.elnotra.view.fragment.BluetoothProbeFragment;
import com.elnotra.widget.MyGridView;
import com.ixtetro.bluetooth.entity.BluetoothAppInfo;
import com.ixtetro.bluetooth.entity.BluetoothDeviceInfo;
import com.ixtetro.bluetooth.profile.BluetoothProfileConnector;
import com.ixtetro.bluetooth.utils.BluetoothConnectionManager;

import java.util.List;

public class BluetoothProbeListAdapter extends BaseAdapter {

    Activity activity;
    /**
     * Used instead of the activity to start app selection, so onActivityResult is delivered to
     * this fragment.
     */
    BluetoothProbeFragment probeFragment;
    BluetoothAdapter bluetoothAdapter;
    /**
     * The caller's list, shared by reference: state changes made here are visible to the caller,
     * and outside changes need notifyDataSetChanged.
     */
    List<BluetoothDeviceInfo> devices;

    public BluetoothProbeListAdapter(Activity activity, BluetoothProbeFragment probeFragment, List<BluetoothDeviceInfo> devices) {

        this.activity = activity;
        this.devices = devices;
        this.probeFragment = probeFragment;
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
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(activity).inflate(R.layout.layout_probe_list_bt_item, parent, false);
            viewHolder.icon = view.findViewById(R.id.img_device);
            viewHolder.name = view.findViewById(R.id.text_device);
            viewHolder.connectButton = view.findViewById(R.id.btn_connect);
            viewHolder.appGrid = view.findViewById(R.id.mygridview);
            viewHolder.newBadge = view.findViewById(R.id.text_new);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        final BluetoothDeviceInfo device = devices.get(position);
        // A null entry binds nothing, leaving a recycled view showing the previous row.
        if (device != null) {
            viewHolder.name.setText(device.getDeviceName());
            // The listener is rebuilt on each bind around this row's device. Taps while the state
            // is -1 fall through both branches and do nothing.
            viewHolder.connectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // state: 0 = disconnected, 1 = connected, -1 = connecting
                    if (device.getState() == 0) {
                        StatisticsUtil.recordProbeConnectClick();
                        // With Bluetooth off, event 6006 is posted with TRUE and the device, and
                        // the state stays 0; the click has already been recorded by then.
                        if (!DeviceUtils.isBluetoothEnabled(activity.getApplicationContext())) {
                            new Event(6006, Boolean.TRUE, device).send();
                            return;
                        }
                        // The device is marked -1 before and after the connect calls, so the
                        // redraw shows the connecting label.
                        device.setState(-1);

                        if (!BluetoothConnectionManager.getInstance().tryConnect(bluetoothAdapter.getRemoteDevice(device.getAddress()))) {
                            BluetoothProfileConnector.getInstance(activity).connect(
                                    bluetoothAdapter.getRemoteDevice(device.getAddress()));
                        }

                        device.setState(-1);
                        // Redraws every row, so this one now reads -1 and shows the connecting
                        // label with the button still enabled.
                        notifyDataSetChanged();
                        new Event(6008, device).send();

                    } else if (device.getState() == 1) {
                        StatisticsUtil.recordProbeSelectAppClick();
                        Intent intent = new Intent(activity, SelectAppForBtActivity.class);
                        if (device.getDeviceType() == 1024
                                || 1028 == device.getDeviceType()
                                || 1032 == device.getDeviceType()) {
                            intent.putExtra("intent_param_type", "audio/*");
                        }
                        intent.putExtra("intent_param_mac", device.getAddress());    //附加蓝牙模块MAC地址
                        // Request code 4 identifies this result in the fragment's
                        // onActivityResult.
                        probeFragment.startActivityForResult(intent, 4);
                    }
                }
            });


            // Reset on every bind, so a recycled button is enabled whatever state it showed
            // before.
            viewHolder.connectButton.setEnabled(true);

            // The badge follows isNew on every bind, which hides it again when a recycled view
            // held a new device.
            if (!device.isNew()) {
                viewHolder.newBadge.setVisibility(View.GONE);
            } else {
                viewHolder.newBadge.setVisibility(View.VISIBLE);
            }

            // 1024: audio/video major class; 1028: headset; 1032: hands-free
            if (device.getDeviceType() != 1028 && device.getDeviceType() != 1032) {
                if (device.getDeviceType() == 1024) {
                    if (device.getState() == 1) {
                        viewHolder.connectButton.setText(activity.getString(R.string.ixtetro_bluetooth_connect_app));
                        viewHolder.icon.setImageResource(R.drawable.bt_amplifier1);
                    } else if (device.getState() == 0) {
                        viewHolder.connectButton.setText(activity.getString(R.string.ixtetro_public_connect));
                        viewHolder.icon.setImageResource(R.drawable.bt_amplifier0);
                    } else {
                        viewHolder.connectButton.setText(activity.getString(R.string.ixtetro_public_connecting));
                        viewHolder.icon.setImageResource(R.drawable.bt_amplifier0);
                    }
                } else if (device.getState() == 1) {
                    viewHolder.connectButton.setText(activity.getString(R.string.ixtetro_bluetooth_connect_app));
                    viewHolder.icon.setImageResource(R.drawable.bt_other1);
                } else if (device.getState() == 0) {
                    viewHolder.connectButton.setText(activity.getString(R.string.ixtetro_public_connect));
                    viewHolder.icon.setImageResource(R.drawable.bt_other0);
                } else {
                    viewHolder.connectButton.setText(activity.getString(R.string.ixtetro_public_connecting));
                    viewHolder.icon.setImageResource(R.drawable.bt_other0);
                }
            } else {
                if (device.getState() == 1) {
                    viewHolder.connectButton.setText(activity.getString(R.string.ixtetro_bluetooth_connect_app));
                    viewHolder.icon.setImageResource(R.drawable.bt_amplifier1);
                } else if (device.getState() == 0) {
                    viewHolder.connectButton.setText(activity.getString(R.string.ixtetro_public_connect));
                    viewHolder.icon.setImageResource(R.drawable.bt_amplifier0);
                } else if (device.getState() == -1) {
                    viewHolder.connectButton.setText(activity.getString(R.string.ixtetro_public_connecting));
                    viewHolder.icon.setImageResource(R.drawable.bt_amplifier0);
                }
            }

            final List<BluetoothAppInfo> appInfos = devices.get(position).getAppInfoList();
            // The grid is shown and given a fresh adapter even when the app list is null or empty,
            // so cell taps are handled below in every case.
            viewHolder.appGrid.setVisibility(View.VISIBLE);
            BindAppGridAdapter gridAdapter = new BindAppGridAdapter(activity, appInfos);
            viewHolder.appGrid.setAdapter(gridAdapter);
            viewHolder.appGrid.setOnItemClickListener(new ItemClickListener() {

                @Override
                public void onItemClicked(AdapterView<?> adapterView, View view, int pos, long id) {
                    // With a null app list any cell opens app selection, as does a position equal
                    // to the list size, one past the last app; the intent is built the same way as
                    // for a connected-button tap. Other positions launch that app by package name
                    // and log any failure.
                    if (appInfos == null) {
                        Intent intent = new Intent(activity, SelectAppForBtActivity.class);
                        if (device.getDeviceType() == 1024
                                || 1028 == device.getDeviceType()
                                || 1032 == device.getDeviceType()) {
                            intent.putExtra("intent_param_type", "audio/*");
                        }
                        intent.putExtra("intent_param_mac", device.getAddress());    //附加蓝牙模块MAC地址
                        probeFragment.startActivityForResult(intent, 4);
                    } else if (pos == appInfos.size()) {
                        Intent intent = new Intent(activity, SelectAppForBtActivity.class);
                        if (device.getDeviceType() == 1024
                                || 1028 == device.getDeviceType()
                                || 1032 == device.getDeviceType()) {
                            intent.putExtra("intent_param_type", "audio/*");
                        }
                        intent.putExtra("intent_param_mac", device.getAddress());    //附加蓝牙模块MAC地址
                        probeFragment.startActivityForResult(intent, 4);
                    } else {
                        try {
                            AppLauncher.openApp(activity, appInfos.get(pos).getPackageName());
                        } catch (Exception e) {
                            Log.e("打开app", String.valueOf(e.getMessage()), e);
                        }

                    }

                }
            });
        }
        return view;
    }

    /**
     * Caches the five child views found when the row was inflated.
     */
    private static class ViewHolder {
        ImageView icon;
        TextView name;
        Button connectButton;
        MyGridView appGrid;
        ImageView newBadge;
    }
}
