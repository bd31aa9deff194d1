package com.ixtetro.wifi.plug;

import com.ixtetro.plug.bean.PlugDevice;

/**
 * A plug as listed on the sync page, with how far its upload or download has got (loadState: 3
 * started, 2 half, 1 done, -1 failed).
 */
public class PlugEntity extends WifiPlug {

    private int loadState;

    public PlugEntity() {
    }

    /**
     * Fills this entry from a plug the server listed and returns it.
     */
    public PlugEntity cloneFromWifiPlug(PlugDevice device) {
        setToken(device.getDevice_token());
        setName(device.getDevice_name());
        setDevice_type(device.getDevice_type());
        setSub_type(device.getSub_type());
        setGroup(device.getGroup());
        setRemote_id(device.getRemote_id());
        setWifissid(device.getWifi_name());
        setUpload(true);
        return this;
    }

    public int getLoadState() {
        return loadState;
    }

    public void setLoadState(int loadState) {
        this.loadState = loadState;
    }
}
