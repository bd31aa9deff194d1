package com.elnotra.entity;

import com.ixtetro.wifi.plug.WifiPlug;

import java.util.List;

/**
 * The Wi-Fi plug that is selected now, whether its page is open, and the delays of its delay
 * timers.
 */
public class PlugCurrentData {

    private WifiPlug wifiPlug;
    private boolean wifiplugopen;
    private List<PlugTimerTask> lateTimerTaskPeriods;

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

    public List<PlugTimerTask> getLateTimerTaskPeriods() {
        return lateTimerTaskPeriods;
    }

    public void setLateTimerTaskPeriods(List<PlugTimerTask> lateTimerTaskPeriods) {
        this.lateTimerTaskPeriods = lateTimerTaskPeriods;
    }
}
