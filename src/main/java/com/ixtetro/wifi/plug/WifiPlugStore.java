/*
 * Declares the saved copy of plug data that WifiPlugManager uses through
 * WifiPlugLocalStore.INSTANCE. The manager loads the plug list and selection once, keeps them in
 * memory and writes each change back. Sleep, temperature and timer tasks are kept per plug token;
 * firmware offers per model and version.
 */
package com.ixtetro.wifi.plug;

import com.elnotra.entity.PlugCurrentData;
import com.elnotra.entity.PlugTimerTask;
import com.elnotra.entity.PlugUpgradeInfo;
import com.elnotra.socket.SleepTaskResult;
import com.ixtetro.icontrol.WifiPlugTempActivity;
import com.ixtetro.wifi.TimerTaskResult;

import java.util.List;

/**
 * What the phone keeps about its Wi-Fi plugs: the current plug, the cached plug list and its
 * order, the Wi-Fi used for set-up, firmware offers, sleep, constant-temperature and timer tasks,
 * delay times, over-heat limits and a few switches.
 */
public interface WifiPlugStore {

    PlugCurrentData getCurrentData();

    void saveCurrentData(PlugCurrentData currentData);

    void setLastWifiSsid(String ssid);

    String getLastWifiPassword();

    void setLastWifiPassword(String password);

    String getLastWifiSsid();

    void saveCachedWifiPlugs(List<WifiPlug> plugList);

    /**
     * Read only while the manager's in-memory list is null; the manager saves a fresh copy after
     * each change.
     */
    List<WifiPlug> getCachedWifiPlugs();

    boolean hasCachedWifiPlugs();

    boolean isRemoteEnabled();

    void setRemoteEnabled(boolean remoteEnabled);

    /**
     * The manager pairs this with setLastWifiSsid and setLastWifiPassword, which addPlug reads to
     * fill in a plug lacking a network name.
     */
    void saveWifiInfo(String ssid, String password);

    /**
     * A null result, a missing time or one over a day old makes the manager ask again.
     */
    PlugUpgradeInfo getUpgradeInfo(int modelId, int version);

    void saveUpgradeInfo(int modelId, int version, PlugUpgradeInfo upgradeInfo);

    void saveWifiPlugOrders(List<String> tokens);

    List<String> getWifiPlugOrders();

    boolean getUbangTimerWeekTip();

    void setUbangTimerWeekTip(boolean show);

    SleepTaskResult getSleepTask(String token);

    boolean isSleepTaskLastUsed(String token);

    void saveSleepTask(String token, SleepTaskResult result);

    SleepTaskResult getSleepTaskHot(String token);

    void saveSleepTaskHot(String token, SleepTaskResult result);

    WifiPlugTempActivity.ConstTempResult getConstTempResult(String token);

    void saveConstTempResult(String token, WifiPlugTempActivity.ConstTempResult result);

    TimerTaskResult getTimerTask(String token);

    void saveTimerTask(String token, TimerTaskResult result);

    List<PlugTimerTask> getTimerTasks(String token);

    void saveTimerTasks(String token, List<PlugTimerTask> tasks);

    void removeLateTime(WifiPlug plug);

    void clearLateTimes();

    void setNotifySocketStatus(boolean doNotify);

    boolean getNotifySocketStatus();

    void saveSuperheat(WifiPlug plug, int superheat);

    int getSuperheat(WifiPlug plug);

    void clearAllPrefs();
}
