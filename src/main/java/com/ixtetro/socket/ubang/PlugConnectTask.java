/*
 * Runs one device-info request for a Wi-Fi plug and turns its outcome into plug state and a bus
 * event. run builds a WifiPlugApi client for the given address and device. On success the callback
 * copies name, MAC, IP, serial and version into the device, saves it and posts an Event with id
 * 12001. A timeout or any other code posts id 12002 instead. The same device object is carried by
 * each event, so its state is set before every post.
 */
package com.ixtetro.socket.ubang;

import com.elnotra.app.Event;
import com.elnotra.app.IControlApplication;
import com.tiaqiaa.plug.PlugCallbacks;
import com.ixtetro.plug.bean.PlugDeviceInfo;
import com.ixtetro.wifi.plug.WifiPlug;
import com.ixtetro.wifi.plug.WifiPlugApi;
import com.ixtetro.wifi.plug.impl.WifiPlugManager;

import org.greenrobot.eventbus.EventBus;

public class PlugConnectTask implements Runnable {

    WifiPlug device;
    String address;
    WifiPlugApi client;

    /**
     * run writes numeric states directly rather than through these names: 1 on success, 3 on
     * timeout, and 0 or 4 otherwise.
     */
    public static final int STATE_CONNECTED = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_FAILED = 3;
    public static final int STATE_DISCONNECTED = 4;
    public static final int STATE_UNKNOWN = 5;

    public PlugConnectTask(String address, WifiPlug device) {
        this.device = device;
        this.address = address;
    }

    @Override
    public void run() {
        // The client is kept in a field because the callback reads it to tell a still-connected
        // failure from a disconnected one.
        client = WifiPlugApi.create(address, device, IControlApplication.getAppContext());
        client.requestDeviceInfo(new PlugCallbacks.OnPlugInfoListener() {
            @Override
            public void onPlugInfo(int code, PlugDeviceInfo info) {
                if (code == WifiPlugApi.CODE_OK) {
                    device.setName(info.getName());
                    device.setMac(info.getMac());
                    device.setIp(info.getIp());
                    device.setSn(info.getSn());
                    device.setVersion(info.getVersion());
                    Event event = new Event();
                    event.setId(12001);
                    // State 1 is set before savePlug and before the post, so both see it.
                    device.setState(1);
                    WifiPlugManager.savePlug(device, IControlApplication.getAppContext());
                    event.setObject(device);
                    EventBus.getDefault().post(event);
                    return;
                }

                if (code == WifiPlugApi.ERROR_TIMEOUT) {
                    device.setState(3);
                    Event event = new Event();
                    event.setId(12002);
                    event.setObject(device);
                    EventBus.getDefault().post(event);
                    return;
                }

                // Any code other than OK and timeout lands here: state 0 if the client still
                // reports a connection, 4 if not.
                if (client.isConnected()) {
                    device.setState(0);
                } else {
                    device.setState(4);
                }
                Event event = new Event();
                event.setId(12002);
                event.setObject(device);
                EventBus.getDefault().post(event);
            }
        });
    }
}
