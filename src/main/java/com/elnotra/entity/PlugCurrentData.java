package com.elnotra.entity;

import com.ixtetro.wifi.plug.WifiPlug;

/**
 * The Wi-Fi plug that is selected now, and whether its page is open.
 */
public class PlugCurrentData {

    private WifiPlug wifiPlug;
    private boolean wifiplugopen;

    public WifiPlug getWifiPlug() {
        return wifiPlug;
    }

    public void setWifiPlug(WifiPlug wifiPlug) {
        this.wifiPlug = wifiPlug;
    }

    public boolean isWifiplugopen() {
        return wifiplugopen;
    }

    public void setWifiplugopen(boolean wifiplugopen) {
        this.wifiplugopen = wifiplugopen;
    }
}
