package com.elnotra.dev;

import com.ixtetro.wifi.plug.WifiPlug;
import com.ixtetro.wifi.plug.impl.WifiPlugManager;

/**
 * A Wi-Fi socket used as the IR output. It is reached per request through the plug layer, so there
 * is no link to open or close here.
 */
public class SocketDevice extends Device {

    private WifiPlug plug;
    private WifiPlug socketConfig;

    public SocketDevice(WifiPlug plug) {
        this.plug = plug;
        this.socketConfig = WifiPlug.fromOtherWifiPlug(plug);
    }

    public WifiPlug getPlug() {
        return plug;
    }

    /**
     * The settings of the socket (token, name, network) as they were when it was chosen.
     */
    public WifiPlug getSocketConfig() {
        return socketConfig;
    }

    @Override
    public DeviceType getDeviceType() {
        return DeviceType.TQ_IR_SOCKET_OUTLET;
    }

    @Override
    public String getDeviceName() {
        return plug.getName();
    }

    /**
     * State 1 is set on the plug when it last answered; a plug deleted from the account is not
     * available.
     */
    @Override
    public boolean isAvailable() {
        return plug.getState() == 1 && WifiPlugManager.getInstance().findWifiPlug(plug.getToken()) != null;
    }

    @Override
    public boolean supportsDiy() {
        return true;
    }

    @Override
    public void disconnect() {
    }

    @Override
    public void close() {
    }
}
