/*
 * Shows a list of Bluetooth devices and keeps each entry's connection state current: 1 after a
 * connect broadcast, 0 after a disconnect, and -1 while a connection attempt runs. The shared
 * `devices` list backs the adapter and is changed by the EventBus handler, the broadcast receiver
 * and onActivityResult. Entries arrive as 6001 events and are merged, while the system broadcasts
 * registered in onStart update their states. When there is a single device with a single app, the
 * fragment either launches that app (if the device is connected) or starts a connection. A
 * connection attempt asks to enable Bluetooth first if needed, and a 15-second timeout reverts a
 * stalled attempt to 0. onCreate creates the list and registers on EventBus before onCreateView
 * builds the adapter over that same list.
 */
package com.elnotra.view.fragment;

import android.app.Activity;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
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
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.elnotra.app.Event;
import com.elnotra.app.IControlApplication;
import com.elnotra.dev.DeviceUtils;
import com.elnotra.util.AppLauncher;
import com.elnotra.util.RemoteManager;
import com.ixtetro.bluetooth.entity.BluetoothAppInfo;
import com.ixtetro.bluetooth.entity.BluetoothDeviceInfo;
import com.ixtetro.bluetooth.profile.BluetoothProfileConnector;
import com.ixtetro.bluetooth.utils.BluetoothAppStore;
import com.ixtetro.bluetooth.utils.BluetoothConnectionManager;
import com.ixtetro.icontrol.BluetoothDeviceAdapter;
import com.ixtetro.icontrol.BluetoothProbeActivity;
import com.ixtetro.icontrol.R;
import com.ixtetro.remote.entity.Scene;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BluetoothFragment extends Fragment {

    /**
     * Argument key for the first-run flag; only when it is true does a 6001 event with one device
     * and one app trigger the automatic launch or connect.
     */
    public static final String ARG_IS_FIRST = "isfirst";

    /**
     * Request codes told apart in onActivityResult; the enable-Bluetooth one is passed to
     * startActivityForResult by the 6009 handler.
     */
    public static final int REQUEST_CODE_ENABLE_BT = 3;
    public static final int REQUEST_CODE_PROBE = 4;

    /**
     * Backing list shared with the adapter by reference, so every change is followed by
     * notifyDataSetChanged to show it.
     */
    private List<BluetoothDeviceInfo> devices;
    private ListView listView;

    private RelativeLayout emptyLayout;

    private BluetoothDeviceAdapter deviceAdapter;

    private boolean isFirst;

    /**
     * Set together by a 6009 event so the enable-Bluetooth result can resume connecting
     * pendingDevice instead of only reconnecting profiles.
     */
    private boolean waitingForEnable;
    BluetoothDeviceInfo pendingDevice;

    private Context context;
    /**
     * Main-looper handler used for posting adapter refreshes from the receiver and for the
     * 15-second connection timeout.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private BluetoothAdapter bluetoothAdapter;

    /**
     * Appends unknown entries and, for known ones, copies the app list and state onto the stored
     * object and clears its new flag, so the adapter keeps the same instances. Matching relies on
     * BluetoothDeviceInfo.equals. Example: stored [A] with incoming [A', B] makes A take the app
     * list and state of A', then appends B, giving [A, B].
     */
    private void mergeDevices(List<BluetoothDeviceInfo> infos) {
        if (infos == null || infos.size() <= 0) {
            return;
        }

        for (BluetoothDeviceInfo info : infos) {
            if (!devices.contains(info)) {
                devices.add(info);
            } else {
                devices.get(devices.indexOf(info)).setNew(false);
                devices.get(devices.indexOf(info)).setAppInfoList(info.getAppInfoList());
                devices.get(devices.indexOf(info)).setState(info.getState());
            }
        }
    }

    /**
     * Re-resolves the device by address and wraps it, then skips it when the list is null or the
     * name is empty or starts with a space. Otherwise it appends a new entry with the given state,
     * or refreshes the stored device and state. Example: a connect broadcast for an unlisted
     * device named "Speaker" appends it with state 1.
     */
    private void addOrUpdateDevice(BluetoothDevice device, int state) {
        BluetoothDevice bt = bluetoothAdapter.getRemoteDevice(device.getAddress());
        BluetoothDeviceInfo deviceInfo = new BluetoothDeviceInfo(bt, null);
        if (devices == null || TextUtils.isEmpty(bt.getName()) || bt.getName().startsWith(" ")) {
            return;
        }

        if (!devices.contains(deviceInfo)) {
            deviceInfo.setState(state);
            devices.add(deviceInfo);
        } else {
            devices.get(devices.indexOf(deviceInfo)).saveDevice(bt);
            devices.get(devices.indexOf(deviceInfo)).setState(state);
        }
    }

    /**
     * Shows the placeholder layout instead of the list whenever the list is empty.
     */
    private void updateEmptyView() {
        if (devices.size() <= 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    public BluetoothFragment() {
    }

    /**
     * Keeps the flag in the arguments bundle, which onCreate reads back.
     */
    public static BluetoothFragment newInstance(boolean isFirst) {
        BluetoothFragment fragment = new BluetoothFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_FIRST, isFirst);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_ENABLE_BT:
                if (resultCode == Activity.RESULT_OK) {
                    // The pending-device path runs only when a 6009 event stored one; a plain
                    // enable request falls through to connectProfileAsync.
                    if (waitingForEnable && pendingDevice != null) {
                        if (bluetoothAdapter != null) {
                            // Connects only when the manager does not already report the device
                            // connected, so a repeat call does not restart a live link.
                            if (!BluetoothConnectionManager.getInstance().isConnected(bluetoothAdapter.getRemoteDevice(pendingDevice.getAddress()))) {
                                BluetoothProfileConnector.getInstance(getActivity()).connect(bluetoothAdapter.getRemoteDevice(pendingDevice.getAddress()));
                            }
                            // The state is set to -1 on the object carried by 6008 because that
                            // handler arms its timeout only when the event's info is in state -1.
                            pendingDevice.setState(-1);
                            // Writes -1 into the list entry as well, since the timeout checks the
                            // stored entry rather than the event object.
                            addOrUpdateDevice(bluetoothAdapter.getRemoteDevice(pendingDevice.getAddress()), -1);
                            deviceAdapter.notifyDataSetChanged();
                            new Event(6008, pendingDevice).send();
                        }
                    } else {
                        connectProfileAsync(true);
                    }
                }
                break;

            case REQUEST_CODE_PROBE:
                if (resultCode == Activity.RESULT_OK) {
                    String mac = data.getStringExtra("intent_param_mac");
                    new Event(6002, mac, BluetoothAppStore.getAppList(mac)).send();
                }
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored for onStart and onDetach; onDetach releases the profile connector with this
        // attach-time context.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getDefaultAdapter returns null when the hardware has no Bluetooth.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Created here so that EventBus events arriving before onCreateView can already merge into
        // it; the adapter null checks skip refreshes until the view exists.
        devices = new ArrayList<>();
        if (getArguments() != null) {
            isFirst = getArguments().getBoolean(ARG_IS_FIRST, false);
        }

        // Registered for the fragment's whole life and paired with the unregister in onDestroy, so
        // events are still handled while the view is gone.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_float_bluetooth, container, false);

        listView = (ListView) view.findViewById(R.id.listview_bt_device);
        emptyLayout = (RelativeLayout) view.findViewById(R.id.rlayout_no_devices);

        Button btn_search = (Button) view.findViewById(R.id.btn_bluetooth_search);
        deviceAdapter = new BluetoothDeviceAdapter(getActivity(), devices);
        listView.setAdapter(deviceAdapter);

        // Opens the probe screen and passes the current scene number when one is set, plus a
        // BLUETOOTH flag.
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), BluetoothProbeActivity.class);
                Scene scene = RemoteManager.getInstance().getCurrentScene();
                if (scene != null) {
                    intent.putExtra("intent_params_scene_id", scene.getNo());
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("BLUETOOTH", true);

                startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the shared connector that onStart and the connect paths use.
        BluetoothProfileConnector.getInstance(context).release();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event event) {
        if (event.getId() == 6001) {
            List<BluetoothDeviceInfo> deviceInfos = (List<BluetoothDeviceInfo>) event.getData();
            if (deviceInfos != null && deviceInfos.size() > 0) {
                mergeDevices(deviceInfos);
                if (deviceAdapter != null) {
                    deviceAdapter.notifyDataSetChanged();

                    // The automatic action needs all three conditions. Example: first run, one
                    // device, one app and state 1 launches the app and finishes the host. The same
                    // device in state 0 instead goes through enabling or connecting.
                    if (devices.size() == 1
                            && devices.get(0).getAppInfoList() != null && devices.get(0).getAppInfoList().size() == 1
                            && isFirst) {
                        if (devices.get(0).getState() == 1) {
                            try {
                                AppLauncher.launchApp(getActivity(), devices.get(0).getAppInfoList().get(0).getPackageName());
                                getActivity().finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            BluetoothDeviceInfo deviceInfo = devices.get(0);

                            if (!DeviceUtils.isBluetoothEnabled(IControlApplication.getAppContext())) {
                                // Hands off to the 6009 handler, which stores this device and
                                // shows the enable-Bluetooth request.
                                new Event(6009, true, deviceInfo).send();
                            } else {
                                // Set to -1 before the 6008 event so its timeout is armed.
                                deviceInfo.setState(-1);

                                if (!BluetoothConnectionManager.getInstance().isConnected(bluetoothAdapter.getRemoteDevice(deviceInfo.getAddress()))) {
                                    BluetoothProfileConnector.getInstance(getActivity()).connect(bluetoothAdapter.getRemoteDevice(deviceInfo.getAddress()));
                                }
                                deviceAdapter.notifyDataSetChanged();
                                BluetoothDevice bt = bluetoothAdapter.getRemoteDevice(devices.get(0).getAddress());

                                new Event(6008, deviceInfo).send();
                            }

                        }
                    }
                }
            }
            // Runs even when the event carried no devices, so the placeholder reflects the current
            // list.
            updateEmptyView();
        } else if (event.getId() == 6002) {
            String mac = (String) event.getData();
            List<BluetoothAppInfo> apps = (List<BluetoothAppInfo>) event.getExtra();
            // Applies the app list only to a matching entry; an unknown MAC changes nothing but
            // still refreshes the adapter.
            if (mac != null) {
                BluetoothDevice bt = bluetoothAdapter.getRemoteDevice(mac);

                BluetoothDeviceInfo deviceInfo = new BluetoothDeviceInfo(bt, null);

                if (devices.contains(deviceInfo)) {
                    devices.get(devices.indexOf(deviceInfo)).setAppInfoList(apps);
                }

                deviceAdapter.notifyDataSetChanged();
            }
        } else if (event.getId() == 6009) {
            // Stores the flag and device read later in onActivityResult under
            // REQUEST_CODE_ENABLE_BT.
            waitingForEnable=  (boolean) event.getData() ;
            pendingDevice = (BluetoothDeviceInfo) event.getExtra();

            //跳转 开启 蓝牙的activity
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_CODE_ENABLE_BT);
        } else if (event.getId() == 6007) {
            BluetoothDevice bt = (BluetoothDevice) event.getData();
            BluetoothDeviceInfo deviceInfo = new BluetoothDeviceInfo(bt, null);
            // Leaves connected entries (state 1) alone and marks others 0 through
            // addOrUpdateDevice.
            if (devices.get(devices.indexOf(deviceInfo)).getState() != 1) {
                addOrUpdateDevice(bt, 0);
                if (deviceAdapter != null) {
                    deviceAdapter.notifyDataSetChanged();
                }
            }
        } else if (event.getId() == 6008) {
            final BluetoothDeviceInfo info = (BluetoothDeviceInfo) event.getData();
            // Only an attempt in progress (-1) starts the timeout. A connect broadcast within 15 s
            // sets the entry to 1, so the check inside the runnable then does nothing.
            if (info.getState() == -1) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may be detached within the 15 s, so a missing activity
                        // skips the update.
                        if (getActivity() != null) {
                            if (devices.contains(info) && devices.get(devices.indexOf(info)).getState() == -1) {
                                //如果在规定时间内没有连接成功，则连接失败，显示未连接状态
                                devices.get(devices.indexOf(info)).setState(0);
                                if (devices.size() == 1
                                        && devices.get(0).getAppInfoList() != null && devices.get(0).getAppInfoList().size() == 1) {
                                    // The toast is limited to the single-device, single-app case
                                    // that the automatic connect path serves.
                                    Toast.makeText(IControlApplication.getAppContext(), IControlApplication.getInstance().getString(R.string.standard_remote_contect_error), Toast.LENGTH_SHORT).show();
                                }
                                if (deviceAdapter != null) {
                                    deviceAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                }, 15000L);

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop, so broadcasts update the list only
        // while the fragment is started.
        IntentFilter intentFilter = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intentFilter.addAction(BluetoothAdapter.ACTION_LOCAL_NAME_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        intentFilter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        DeviceUtils.registerReceiver(getActivity(), bluetoothReceiver, intentFilter, true);

        // Both branches request profile connection, differing only in the flag passed.
        if (!DeviceUtils.isBluetoothEnabled(context.getApplicationContext())) {
            connectProfileAsync(false);
        } else {
            connectProfileAsync(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().unregisterReceiver(bluetoothReceiver);
    }

     /*
        蓝牙广播事件  用于更新蓝牙连接状态等
    */

    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        // Each branch updates the shared list first, then posts the adapter refresh and empty-view
        // update through the main handler.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            BluetoothDevice device;
            // 每扫描到一个设备，系统都会发送此广播。
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                //  获取蓝牙设备
                device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                BluetoothDevice bt = bluetoothAdapter.getRemoteDevice(device.getAddress());

                // A discovered device enters the list as not connected (0).
                addOrUpdateDevice(bt, 0);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        deviceAdapter.notifyDataSetChanged();
                        updateEmptyView();
                    }
                });
            }
            // 当全部搜索完后发出的广播。
            else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        deviceAdapter.notifyDataSetChanged();
                    }
                });
            } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                BluetoothDevice bt = bluetoothAdapter.getRemoteDevice(device.getAddress());
                // Marks the device connected. If it is then the only device with exactly one app,
                // that app is launched and the host is finished; unlike the 6001 path, this one
                // does not check isFirst.
                addOrUpdateDevice(bt, 1);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        deviceAdapter.notifyDataSetChanged();

                        if (devices.size() == 1
                                && devices.get(0).getAppInfoList() != null && devices.get(0).getAppInfoList().size() == 1) {
                            try {
                                AppLauncher.launchApp(getActivity(), devices.get(0).getAppInfoList().get(0).getPackageName());
                                getActivity().finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        updateEmptyView();
                    }
                });
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) {
                // A disconnect request by itself leaves the list unchanged.
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                BluetoothDevice bt = bluetoothAdapter.getRemoteDevice(device.getAddress());
                // Reverts the entry to 0 after the link drops.
                addOrUpdateDevice(bt, 0);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        deviceAdapter.notifyDataSetChanged();
                        updateEmptyView();
                    }
                });
            }  else if (BluetoothAdapter.ACTION_LOCAL_NAME_CHANGED.equals(action)) {
                // The new local name is not used; the list is only refreshed.
                String localName = intent.getStringExtra(BluetoothAdapter.EXTRA_LOCAL_NAME);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        deviceAdapter.notifyDataSetChanged();
                        updateEmptyView();
                    }
                });
            }else if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED
                    .equals(action)) {

                device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        deviceAdapter.notifyDataSetChanged();
                        updateEmptyView();
                    }
                });

            } else if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // A missing state extra defaults to -1, which matches neither branch below, so
                // only the refresh runs.
                int currentState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                int previousState = intent.getIntExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, 0);

                if (currentState == BluetoothProfile.STATE_CONNECTED) {
                    BluetoothDevice bt = bluetoothAdapter.getRemoteDevice(device.getAddress());

                    addOrUpdateDevice(bt, 1);

                } else if (currentState == BluetoothProfile.STATE_DISCONNECTED) {

                    BluetoothDevice bt = bluetoothAdapter.getRemoteDevice(device.getAddress());
                    addOrUpdateDevice(bt, 0);
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        deviceAdapter.notifyDataSetChanged();
                        updateEmptyView();
                    }
                });

            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // When the adapter turns off, profile connection is requested again.
                int state = intent.getIntExtra(
                        BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_OFF) {
                    connectProfileAsync(false);
                }
            }
        }
    };

    /**
     * Each call starts a new thread that asks the shared connector to connect profiles, keeping
     * that work off the caller's thread.
     */
    private void connectProfileAsync(final boolean fresh) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                BluetoothProfileConnector.getInstance(context).connectProfiles(false);

            }

        });

        thread.start();// 线程启动
    }
}
