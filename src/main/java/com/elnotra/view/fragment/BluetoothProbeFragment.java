/*
 * Keeps a list of Bluetooth device entries, fills it from the bonded set and from discovery
 * broadcasts, and redraws it through the list adapter. Each entry's connection state is an int: 1
 * connected, 0 not connected, and -1 while a connect runs, which a timer armed through event 6008
 * resets to 0 after 15 s. Broadcasts are handled while the fragment is started and EventBus events
 * while it is created. Both paths end in refresh, which redraws the list and swaps between the
 * list and the empty view. The enable-Bluetooth and app-choice results feed back into the same
 * list and event paths.
 */
package com.elnotra.view.fragment;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.elnotra.app.Event;
import com.elnotra.dev.DeviceUtils;
import com.ixtetro.bluetooth.entity.BluetoothAppInfo;
import com.ixtetro.bluetooth.entity.BluetoothDeviceInfo;
import com.ixtetro.bluetooth.profile.BluetoothProfileConnector;
import com.ixtetro.bluetooth.utils.BluetoothAppStore;
import com.ixtetro.bluetooth.utils.BluetoothConnectionManager;
import com.ixtetro.icontrol.BluetoothProbeListAdapter;
import com.ixtetro.icontrol.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Searches for Bluetooth devices: the paired ones first, then those found by discovery. A device
 * with no saved apps is marked new. Connecting and choosing apps run from the list's rows; the app
 * choice comes back here (request code 4) and Bluetooth switched on for a pending connect comes
 * back with request code 3.
 */
public class BluetoothProbeFragment extends Fragment {

    /**
     * Request codes passed to startActivityForResult; onActivityResult tells the two results apart
     * by them.
     */
    public static final int REQUEST_CODE_ENABLE_BT = 3;
    public static final int REQUEST_CODE_SELECT_APP = 4;

    private List<BluetoothDeviceInfo> devices;
    private ListView listView;
    private RelativeLayout emptyLayout;
    private BluetoothProbeListAdapter deviceAdapter;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * The device to connect once Bluetooth is on; event 6006 sets it, and it is cleared after that
     * connect starts.
     */
    private BluetoothDeviceInfo pendingDevice;
    private Context context;
    /**
     * Main-thread handler that runs the 15 s connect timeout.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public static BluetoothProbeFragment newInstance() {
        return new BluetoothProbeFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for its application context, which is used to check whether Bluetooth is on.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null on hardware without Bluetooth; listPairedDevices, startDiscovery and onStop check
        // for that before use.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        devices = new ArrayList<>();
        // Registered here and unregistered in onDestroy, so events reach the fragment even while
        // it is stopped; refresh copes with a view not yet built.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_float_bluetooth, container, false);
        listView = (ListView) view.findViewById(R.id.listview_bt_device);
        emptyLayout = (RelativeLayout) view.findViewById(R.id.rlayout_no_devices);
        Button searchButton = (Button) view.findViewById(R.id.btn_bluetooth_search);
        // The adapter gets the same list object, so entries added to devices show after
        // notifyDataSetChanged without a new list being handed over.
        deviceAdapter = new BluetoothProbeListAdapter(getActivity(), this, devices);
        listView.setAdapter(deviceAdapter);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDiscovery();
            }
        });
        // Before any device is known, the empty layout shows.
        updateEmptyView();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        // The receiver is registered on each start and unregistered in onStop, so broadcasts are
        // handled only while the fragment is started.
        DeviceUtils.registerReceiver(getActivity(), receiver, filter, true);
        // Paired devices are listed first; discovery then adds the rest as ACTION_FOUND
        // broadcasts.
        listPairedDevices();
        startDiscovery();
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().unregisterReceiver(receiver);
        // Discovery is cancelled on stop so it does not keep running after the screen is left.
        if (bluetoothAdapter != null && DeviceUtils.isBluetoothEnabled(context.getApplicationContext())) {
            bluetoothAdapter.cancelDiscovery();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void listPairedDevices() {
        // With Bluetooth off nothing is listed; the list is filled again when the enable request
        // returns.
        if (bluetoothAdapter == null || !DeviceUtils.isBluetoothEnabled(context.getApplicationContext())) {
            return;
        }
        Set<BluetoothDevice> bonded = bluetoothAdapter.getBondedDevices();
        if (bonded != null) {
            for (BluetoothDevice device : bonded) {
                // A bonded device is marked 1 only if the connection manager reports it connected,
                // and 0 otherwise.
                addOrUpdateDevice(device, BluetoothConnectionManager.getInstance().isConnected(device) ? 1 : 0);
            }
        }
        deviceAdapter.notifyDataSetChanged();
        updateEmptyView();
    }

    private void startDiscovery() {
        if (bluetoothAdapter == null || !DeviceUtils.isBluetoothEnabled(context.getApplicationContext())) {
            return;
        }
        // A running discovery is cancelled first, so the search button restarts it.
        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
        bluetoothAdapter.startDiscovery();
    }

    /**
     * A device with an empty name, or a name starting with a space, is not listed. A listed one
     * keeps its entry; only the device object and state change.
     */
    private void addOrUpdateDevice(BluetoothDevice device, int state) {
        // The device is fetched again by address, so its name comes from the adapter's current
        // record.
        BluetoothDevice bt = bluetoothAdapter.getRemoteDevice(device.getAddress());
        if (TextUtils.isEmpty(bt.getName()) || bt.getName().startsWith(" ")) {
            return;
        }
        List<BluetoothAppInfo> apps = BluetoothAppStore.getApps(bt.getAddress());
        BluetoothDeviceInfo info = new BluetoothDeviceInfo(bt, apps);
        // indexOf uses BluetoothDeviceInfo.equals, so an entry for the same device is found even
        // though info is a new object.
        int index = devices.indexOf(info);
        if (index < 0) {
            info.setState(state);
            // New means the store returned null, that is, no saved app list for the address.
            info.setNew(apps == null);
            devices.add(info);
        } else {
            // For a known entry only the device and the state are replaced; its apps and new flag
            // stay as they were set before.
            devices.get(index).saveDevice(bt);
            devices.get(index).setState(state);
        }
    }

    private void updateEmptyView() {
        if (devices.size() <= 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    private void refresh() {
        if (deviceAdapter != null) {
            deviceAdapter.notifyDataSetChanged();
            updateEmptyView();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled request changes nothing, and pendingDevice stays set until the next 6006
        // replaces it.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CODE_ENABLE_BT) {
            listPairedDevices();
            if (pendingDevice != null) {
                BluetoothDevice bt = bluetoothAdapter.getRemoteDevice(pendingDevice.getAddress());
                // The connection manager is tried first; when it does not take the connect, the
                // profile connector connects instead.
                if (!BluetoothConnectionManager.getInstance().tryConnect(bt)) {
                    BluetoothProfileConnector.getInstance(getActivity()).connect(bt);
                }
                // The state -1 marks the entry as connecting.
                addOrUpdateDevice(bt, -1);
                refresh();
                int index = devices.indexOf(pendingDevice);
                // Event 6008 carries the listed entry, whose state is now -1, so the handler below
                // arms the 15 s timeout. If the device was not listed, for example because its
                // name is empty, the pending entry is sent instead.
                new Event(6008, index < 0 ? pendingDevice : devices.get(index)).send();
                pendingDevice = null;
            }
            // Discovery could not run while Bluetooth was off, so it starts now.
            startDiscovery();
        } else if (requestCode == REQUEST_CODE_SELECT_APP && data != null) {
            String mac = data.getStringExtra("intent_param_mac");
            // The chosen apps go out as event 6002 with the address and the stored list; this
            // fragment's own handler then sets them on the entry and clears its new flag.
            new Event(6002, mac, BluetoothAppStore.getAppList(mac)).send();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event event) {
        if (event.getId() == 6001) {
            // Only the states of entries already listed are copied; devices not in the list are
            // ignored.
            List<BluetoothDeviceInfo> infos = (List<BluetoothDeviceInfo>) event.getData();
            if (infos != null) {
                for (BluetoothDeviceInfo info : infos) {
                    int index = devices.indexOf(info);
                    if (index >= 0) {
                        devices.get(index).setState(info.getState());
                    }
                }
                refresh();
            }
        } else if (event.getId() == 6002) {
            String mac = (String) event.getData();
            if (mac != null && bluetoothAdapter != null) {
                // An info with no apps is built only to find the entry by equality.
                BluetoothDeviceInfo info = new BluetoothDeviceInfo(bluetoothAdapter.getRemoteDevice(mac), null);
                int index = devices.indexOf(info);
                if (index >= 0) {
                    devices.get(index).setAppInfoList((List<BluetoothAppInfo>) event.getExtra());
                    devices.get(index).setNew(false);
                }
                refresh();
            }
        } else if (event.getId() == 6006) {
            // Bluetooth is off: ask to switch it on, and connect the device once it is.
            pendingDevice = (BluetoothDeviceInfo) event.getExtra();
            // The result comes back to onActivityResult with REQUEST_CODE_ENABLE_BT.
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_CODE_ENABLE_BT);
        } else if (event.getId() == 6008) {
            final BluetoothDeviceInfo info = (BluetoothDeviceInfo) event.getData();
            // A connect still running after 15 s has failed.
            if (info.getState() == -1) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int index = devices.indexOf(info);
                        // The entry is looked up again when the timer runs. It is reset only if
                        // its state is still -1 and the fragment still has an activity, so a
                        // connect that finished in the meantime keeps its state.
                        if (getActivity() != null && index >= 0 && devices.get(index).getState() == -1) {
                            devices.get(index).setState(0);
                            refresh();
                        }
                    }
                }, 15000L);
            }
        }
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                refresh();
                return;
            }
            // The other actions carry a device; an intent without one is dropped before refresh.
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device == null) {
                return;
            }
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDeviceInfo info = new BluetoothDeviceInfo(device, null);
                int index = devices.indexOf(info);
                // A found device keeps any state it already has, so discovery does not reset a
                // connected entry to 0.
                addOrUpdateDevice(device, index < 0 ? 0 : devices.get(index).getState());
            } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                addOrUpdateDevice(device, 1);
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                addOrUpdateDevice(device, 0);
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)
                    && device.getBondState() == BluetoothDevice.BOND_BONDED) {
                // Paired by a connect: connect its profiles now.
                BluetoothProfileConnector.getInstance(context).connect(device);
            }
            // Every broadcast that carries a device ends in a redraw, including a bond change that
            // adds no entry.
            refresh();
        }
    };
}
