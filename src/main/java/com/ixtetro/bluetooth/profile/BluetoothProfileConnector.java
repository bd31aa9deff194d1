package com.ixtetro.bluetooth.profile;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.SparseArray;

import com.elnotra.app.Event;
import com.ixtetro.bluetooth.entity.BluetoothDeviceInfo;
import com.ixtetro.bluetooth.utils.BluetoothAppStore;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Connects paired Bluetooth devices through their audio profiles (A2DP and headset) and reports
 * the paired devices with their bound apps and connection state as event 6001 (a
 * List&lt;BluetoothDeviceInfo&gt;; state 1 connected, 0 not). A device that isn't paired yet is
 * paired first; the system connects it once the pairing is done.
 */
public class BluetoothProfileConnector {

    private static final int[] PROFILES = {BluetoothProfile.A2DP, BluetoothProfile.HEADSET};

    private static BluetoothProfileConnector instance;

    private final Context context;
    private final SparseArray<BluetoothProfile> proxies = new SparseArray<>();
    private final List<BluetoothDevice> pendingConnects = new ArrayList<>();
    private int pendingProxies;
    private boolean reportWhenReady;

    private BluetoothProfileConnector(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized BluetoothProfileConnector getInstance(Context context) {
        if (instance == null) {
            instance = new BluetoothProfileConnector(context);
        }
        return instance;
    }

    private final BluetoothProfile.ServiceListener serviceListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            List<BluetoothDevice> devices;
            boolean report;
            synchronized (BluetoothProfileConnector.this) {
                proxies.put(profile, proxy);
                if (pendingProxies > 0) {
                    pendingProxies--;
                }
                if (pendingProxies > 0) {
                    return;
                }
                devices = new ArrayList<>(pendingConnects);
                pendingConnects.clear();
                report = reportWhenReady;
                reportWhenReady = false;
            }
            for (BluetoothDevice device : devices) {
                connectProfiles(device);
            }
            if (report) {
                reportDevices();
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            synchronized (BluetoothProfileConnector.this) {
                proxies.remove(profile);
            }
        }
    };

    /**
     * Asks the adapter for the profile proxies that are still missing; false when there is no
     * adapter or all are there.
     */
    private synchronized boolean openProxies(BluetoothAdapter adapter) {
        if (pendingProxies > 0) {
            return true;
        }
        for (int profile : PROFILES) {
            if (proxies.get(profile) == null && adapter.getProfileProxy(context, serviceListener, profile)) {
                pendingProxies++;
            }
        }
        return pendingProxies > 0;
    }

    /**
     * Lists the paired devices (event 6001) once the profile proxies are there. With autoConnect
     * the devices that have bound apps and aren't connected are connected too.
     */
    public void connectProfiles(boolean autoConnect) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return;
        }
        if (autoConnect && adapter.isEnabled()) {
            Set<BluetoothDevice> bonded = adapter.getBondedDevices();
            if (bonded != null) {
                for (BluetoothDevice device : bonded) {
                    List<?> apps = BluetoothAppStore.getApps(device.getAddress());
                    if (apps != null && !apps.isEmpty() && !isConnected(device)) {
                        connect(device);
                    }
                }
            }
        }
        synchronized (this) {
            if (adapter.isEnabled() && openProxies(adapter)) {
                reportWhenReady = true;
                return;
            }
        }
        reportDevices();
    }

    /**
     * Connects the device's audio profiles, or pairs it first.
     */
    public void connect(BluetoothDevice device) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || device == null) {
            return;
        }
        adapter.cancelDiscovery();
        if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
            device.createBond();
            return;
        }
        synchronized (this) {
            if (openProxies(adapter)) {
                pendingConnects.add(device);
                return;
            }
        }
        connectProfiles(device);
    }

    /**
     * The profiles' connect call is hidden from apps, so it is reached by reflection; a profile
     * without it is skipped.
     */
    private void connectProfiles(BluetoothDevice device) {
        for (int profile : PROFILES) {
            BluetoothProfile proxy;
            synchronized (this) {
                proxy = proxies.get(profile);
            }
            if (proxy == null) {
                continue;
            }
            try {
                Method connect = proxy.getClass().getMethod("connect", BluetoothDevice.class);
                connect.invoke(proxy, device);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Whether any of the profiles has the device connected.
     */
    public synchronized boolean isConnected(BluetoothDevice device) {
        for (int profile : PROFILES) {
            BluetoothProfile proxy = proxies.get(profile);
            if (proxy != null && proxy.getConnectionState(device) == BluetoothProfile.STATE_CONNECTED) {
                return true;
            }
        }
        return false;
    }

    private void reportDevices() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        List<BluetoothDeviceInfo> devices = new ArrayList<>();
        Set<BluetoothDevice> bonded = adapter == null || !adapter.isEnabled() ? null : adapter.getBondedDevices();
        if (bonded != null) {
            for (BluetoothDevice device : bonded) {
                BluetoothDeviceInfo info = new BluetoothDeviceInfo(device, BluetoothAppStore.getApps(device.getAddress()));
                info.setState(isConnected(device) ? 1 : 0);
                devices.add(info);
            }
        } else {
            List<BluetoothDeviceInfo> saved = BluetoothAppStore.getDevices();
            if (saved != null) {
                devices.addAll(saved);
            }
        }
        new Event(6001, devices).send();
    }

    /**
     * Gives the profile proxies back to the adapter.
     */
    public void release() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        synchronized (this) {
            for (int i = 0; i < proxies.size(); i++) {
                if (adapter != null) {
                    adapter.closeProfileProxy(proxies.keyAt(i), proxies.valueAt(i));
                }
            }
            proxies.clear();
            pendingConnects.clear();
            pendingProxies = 0;
            reportWhenReady = false;
        }
    }
}
