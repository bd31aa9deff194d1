package com.ixtetro.bluetooth.utils;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.elnotra.app.IControlApplication;
import com.ixtetro.bluetooth.profile.BluetoothProfileConnector;

import java.util.HashMap;
import java.util.Map;

/**
 * Connects Bluetooth LE devices (remotes, keyboards) directly over GATT; classic devices are left
 * to BluetoothProfileConnector. The screens learn of the connection from the system's ACL
 * broadcasts.
 */
public class BluetoothConnectionManager {

    private static BluetoothConnectionManager instance;

    private final Map<String, BluetoothGatt> gatts = new HashMap<>();

    public static synchronized BluetoothConnectionManager getInstance() {
        if (instance == null) {
            instance = new BluetoothConnectionManager();
        }
        return instance;
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                synchronized (BluetoothConnectionManager.this) {
                    gatts.remove(gatt.getDevice().getAddress());
                }
                gatt.close();
            }
        }
    };

    /**
     * True when the device is taken care of here: it is connected already, or it is an LE device
     * whose GATT connection was started. False for a classic device.
     */
    public boolean tryConnect(BluetoothDevice device) {
        if (device == null) {
            return false;
        }
        if (isConnected(device)) {
            return true;
        }
        if (device.getType() != BluetoothDevice.DEVICE_TYPE_LE) {
            return false;
        }
        synchronized (this) {
            if (gatts.containsKey(device.getAddress())) {
                return true;
            }
        }
        BluetoothGatt gatt = device.connectGatt(IControlApplication.getAppContext(), true, gattCallback);
        if (gatt == null) {
            return false;
        }
        synchronized (this) {
            gatts.put(device.getAddress(), gatt);
        }
        return true;
    }

    /**
     * Connected over GATT, or through one of the audio profiles.
     */
    public boolean isConnected(BluetoothDevice device) {
        if (device == null) {
            return false;
        }
        Context context = IControlApplication.getAppContext();
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager != null && manager.getConnectionState(device, BluetoothProfile.GATT) == BluetoothProfile.STATE_CONNECTED) {
            return true;
        }
        return BluetoothProfileConnector.getInstance(context).isConnected(device);
    }
}
