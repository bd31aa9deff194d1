package com.elnotra.rfdevice;

import android.content.Context;

import com.elnotra.app.IControlApplication;
import com.ixtetro.wifi.plug.WifiPlug;
import com.ixtetro.wifi.plug.WifiPlugApi;
import com.ixtetro.wifi.plug.impl.WifiPlugManager;

/**
 * The sender of an RF device's commands: the gateway that caught it (its owner).
 */
class RfSenderFactory {

    private RfSenderFactory() {
    }

    /**
     * The owner gateway's api, or null when the phone does not know the gateway.
     */
    static RfSender getSender(RfDevice device, Context context) {
        if (device == null || device.getOwnerId() == null) {
            return null;
        }
        WifiPlug gateway = WifiPlugManager.getInstance().findWifiPlug(device.getOwnerId());
        if (gateway == null) {
            return null;
        }
        return WifiPlugApi.getInstance(WifiPlugApi.userToken(IControlApplication.getAppContext()), gateway, context);
    }
}
