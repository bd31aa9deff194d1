package com.ixtetro.bluetooth.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;

import com.ixtetro.bluetooth.entity.BleDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Looks up paired Bluetooth devices on the adapter.
 */
public class BleDeviceUtils {

    /**
     * The paired Bluetooth LE devices; empty when Bluetooth is missing or off.
     */
    public static List<BleDevice> getBoundDevices() {
        List<BleDevice> devices = new ArrayList<>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return devices;
        }
        Set<BluetoothDevice> bonded = adapter.getBondedDevices();
        if (bonded != null) {
            for (BluetoothDevice device : bonded) {
                if (device.getType() == BluetoothDevice.DEVICE_TYPE_LE || device.getType() == BluetoothDevice.DEVICE_TYPE_DUAL) {
                    devices.add(new BleDevice(device));
                }
            }
        }
        return devices;
    }

    /**
     * The device class of the device at the address (e.g. 1024 audio/video, 1028 headset, 1032
     * hands-free); 0 when it reports none or the address is not valid.
     */
    public static int getDeviceType(String mac) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            return 0;
        }
        BluetoothClass bluetoothClass = adapter.getRemoteDevice(mac).getBluetoothClass();
        return bluetoothClass == null ? 0 : bluetoothClass.getDeviceClass();
    }
}
