package com.ixtetro.bluetooth.entity;

import android.bluetooth.BluetoothDevice;

/**
 * A Bluetooth LE remote bound to the app.
 */
public class BleDevice {

    private BluetoothDevice device;

    public BleDevice(BluetoothDevice device) {
        this.device = device;
    }

    public String getAddress() {
        return device.getAddress();
    }
}
