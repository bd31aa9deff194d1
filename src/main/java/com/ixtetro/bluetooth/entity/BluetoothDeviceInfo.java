package com.ixtetro.bluetooth.entity;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;

import java.util.List;

/**
 * A paired Bluetooth device with the apps bound to it. State: 1 connected, 0 not connected, -1
 * connecting. Two entries are the same device when their addresses match.
 */
public class BluetoothDeviceInfo {

    private BluetoothDevice device;
    private List<BluetoothAppInfo> appInfoList;
    private int state;
    private boolean isNew = true;

    public BluetoothDeviceInfo(BluetoothDevice device, List<BluetoothAppInfo> appInfoList) {
        this.device = device;
        this.appInfoList = appInfoList;
    }

    /**
     * Replaces the device object, e.g. with a fresh one of the same address.
     */
    public void saveDevice(BluetoothDevice device) {
        this.device = device;
    }

    public String getAddress() {
        return device.getAddress();
    }

    public String getDeviceName() {
        return device.getName();
    }

    /**
     * The device class, e.g. 1024 (audio/video), 1028 (headset) or 1032 (hands-free); 0 when the
     * device reports no class.
     */
    public int getDeviceType() {
        BluetoothClass bluetoothClass = device.getBluetoothClass();
        return bluetoothClass == null ? 0 : bluetoothClass.getDeviceClass();
    }

    public List<BluetoothAppInfo> getAppInfoList() {
        return appInfoList;
    }

    public void setAppInfoList(List<BluetoothAppInfo> appInfoList) {
        this.appInfoList = appInfoList;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * True until the device was seen in an earlier list.
     */
    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BluetoothDeviceInfo)) {
            return false;
        }
        return getAddress().equals(((BluetoothDeviceInfo) o).getAddress());
    }

    @Override
    public int hashCode() {
        return getAddress().hashCode();
    }
}
