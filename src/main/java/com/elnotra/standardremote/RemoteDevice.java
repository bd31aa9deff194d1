package com.elnotra.standardremote;

import com.elnotra.dev.IxtetroBlueStd;
import com.elnotra.standardremote.StandardRemoteManagerActivity.ConnectState;

/**
 * A row of the standard remote list: either a stored remote known only by name, or a remote found
 * by a Bluetooth scan, with its connection state.
 */
public class RemoteDevice {

    private String name;
    private IxtetroBlueStd.BlueDeviceInfo deviceInfo;
    private ConnectState state = ConnectState.NONE;

    public RemoteDevice(String name) {
        this.name = name;
    }

    public RemoteDevice(IxtetroBlueStd.BlueDeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
        this.name = deviceInfo.name;
    }

    public String getName() {
        return name;
    }

    public IxtetroBlueStd.BlueDeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * Null for a remote that has not been found by a scan yet.
     */
    public String getMacAddress() {
        return deviceInfo == null ? null : deviceInfo.address;
    }

    /**
     * The scanned device's id; null before a scan found it.
     */
    public String getId() {
        return deviceInfo == null ? null : deviceInfo.id;
    }

    public ConnectState getState() {
        return state;
    }

    public void setState(ConnectState state) {
        this.state = state;
    }
}
