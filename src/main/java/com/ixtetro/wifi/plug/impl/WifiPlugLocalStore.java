/*
 * Persists Wi-Fi plug data on the device in Android SharedPreferences, behind the WifiPlugStore
 * interface, as a single enum instance. Objects are stored as fastjson JSON strings and flags as
 * booleans or ints. Most methods share four static SharedPreferences handles that are fetched from
 * SharedPrefsHelper on first use and then reused. The sleep-task, constant-temperature,
 * timer-task, remote and saveWifiInfo methods instead ask SharedPrefsHelper for their file on
 * every call. Per-device data is keyed by the plug token inside a file kept for that kind of data,
 * and every write uses apply, so it is queued rather than committed before the method returns.
 */
package com.ixtetro.wifi.plug.impl;

import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.elnotra.entity.PlugCurrentData;
import com.elnotra.entity.PlugTimerTask;
import com.elnotra.entity.PlugUpgradeInfo;
import com.elnotra.rfdevice.presenter.TimerTaskPresenterImpl;
import com.elnotra.socket.SleepTaskResult;
import com.elnotra.util.SharedPrefsHelper;
import com.ixtetro.icontrol.WifiPlugTempActivity;
import com.ixtetro.plug.bean.PlugActionDesc;
import com.ixtetro.plug.bean.PlugActionInfo;
import com.ixtetro.plug.bean.PlugTimer;
import com.ixtetro.wifi.TimerTaskResult;
import com.ixtetro.wifi.plug.WifiPlug;
import com.ixtetro.wifi.plug.WifiPlugStore;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地存储模块
 */
public enum WifiPlugLocalStore implements WifiPlugStore {
    /**
     * The only constant; the preference handles it works with are static fields, so they are
     * shared state rather than per-instance state.
     */
    INSTANCE,;

    /**
     * Name of the general preference file; besides the keys below, saveWifiInfo uses each SSID
     * itself as a key here, and clearAllPrefs wipes the whole file.
     */
    private static final String wifiInfoPrefsName = "sharedpref_wifi_info";
    /**
     * Names of files that each hold one JSON string per plug token, so each kind of per-device
     * data can be read or cleared without touching the others.
     */
    private static final String sleepTaskPrefsName = "sharedpref_wifi_plug_sleeptask";
    private static final String sleepTaskHotPrefsName = "sharedpref_wifi_plug_sleeptask_hot";
    /**
     * Boolean per token, set to true by saveSleepTask and to false by saveSleepTaskHot.
     */
    private static final String sleepTaskLastUsedPrefsName = "sharedpref_wifi_plug_sleeptask_last_used";
    private static final String constTempPrefsName = "sharedpref_wifi_plug_consttemp";
    private static final String timerTaskPrefsName = "sharedpref_wifi_plug_timertask";

    /**
     * Keys inside the wifi info file, not file names.
     */
    private static final String currentDataKey = "sharedpref_wifi_plug_current_data";
    private static final String remoteKey = "sharedpref_wifi_plug_remote";

    /**
     * Also the prefix of every upgrade info key, so the keys stored in this file start with this
     * same text.
     */
    private static final String upgradeInfoPrefsName = "sharedpreference_wifi_plug_upgrade_info";
    /**
     * File of PlugTimerTask lists per token; removeLateTime and clearLateTimes delete entries from
     * this same file.
     */
    private static final String lateTimePrefsName = "sharedpreference_wifi_plug_timertask_late_time";
    ////////存放已缓存的WiFi智能设备/////////////////
    private static final String cachedWifiPlugKey = "var_cached_wifi_plug";
    /**
     * Keys in the wifi info file for the most recently used network name and password.
     */
    private static final String lastWifiSsidKey = "last_wifi_ssid";
    private static final String lastWifiPasswordKey = "last_wifi_password";

    private static final String notifySocketStatusKey = "notify_socket_status";
    private static final String superheatPrefsName = "sharedpref_wifiplug_superheat";

    /**
     * Key for the JSON list of tokens written by saveWifiPlugOrders.
     */
    private static final String wifiPlugOrdersKey = "var_wifi_plug_orders";

    private static final String ubangTimerWeekTipKey = "var_ubang_timer_week_tip";
    /**
     * Cached handles, null until first use or until a setter supplies one; each store method loads
     * the handle only when it finds it null.
     */
    private static SharedPreferences superheatPrefs;
    private static SharedPreferences upgradeInfoPrefs;
    private static SharedPreferences wifiInfoPrefs;
    private static SharedPreferences lateTimePrefs;

    /**
     * Returns the cached handle as is, which is null if no store method has loaded it and no
     * setter has set it.
     */
    static SharedPreferences getLateTimePrefs() {
        return lateTimePrefs;
    }

    static SharedPreferences getWifiInfoPrefs() {
        return wifiInfoPrefs;
    }

    static SharedPreferences getSuperheatPrefs() {
        return superheatPrefs;
    }

    static SharedPreferences getUpgradeInfoPrefs() {
        return upgradeInfoPrefs;
    }

    /**
     * Replaces a cached handle; because store methods only fetch from SharedPrefsHelper when the
     * handle is null, a non-null value set here is used by every later call on that file.
     */
    static void setLateTimePrefs(SharedPreferences lateTimePrefs) {
        WifiPlugLocalStore.lateTimePrefs = lateTimePrefs;
    }

    static void setWifiInfoPrefs(SharedPreferences wifiInfoPrefs) {
        WifiPlugLocalStore.wifiInfoPrefs = wifiInfoPrefs;
    }

    static void setSuperheatPrefs(SharedPreferences superheatPrefs) {
        WifiPlugLocalStore.superheatPrefs = superheatPrefs;
    }

    static void setUpgradeInfoPrefs(SharedPreferences upgradeInfoPrefs) {
        WifiPlugLocalStore.upgradeInfoPrefs = upgradeInfoPrefs;
    }

    @Override
    public PlugCurrentData getCurrentData() {

        // Same lazy-load step used throughout: fetch the wifi info file once, then reuse the
        // cached handle.
        if (wifiInfoPrefs == null) {
            wifiInfoPrefs = SharedPrefsHelper.getInstance().getPrefs(wifiInfoPrefsName);
        }
        String cdString = wifiInfoPrefs.getString(currentDataKey, null);
        // A missing or whitespace-only value gives a fresh PlugCurrentData rather than null, so
        // callers never need a null check.
        if (cdString == null || cdString.trim().equals(""))
            return new PlugCurrentData();
        else {
            PlugCurrentData currentData = JSON.parseObject(cdString, PlugCurrentData.class);
            // A parse result that is null or has no plug is treated like missing data.
            if (currentData == null || currentData.getWifiPlug() == null) {
                return new PlugCurrentData();
            }
            // The restored plug always gets state 0 here, so whatever state was saved is not
            // passed back to callers.
            currentData.getWifiPlug().setState(0);
            return currentData;
        }
    }

    @Override
    public void saveCurrentData(PlugCurrentData currentData) {

        String cdString = JSON.toJSONString(currentData);
        if (wifiInfoPrefs == null) {
            wifiInfoPrefs = SharedPrefsHelper.getInstance().getPrefs(wifiInfoPrefsName);
        }
        wifiInfoPrefs.edit().putString(currentDataKey, cdString).apply();
    }

    @Override
    public void setLastWifiSsid(String ssid) {
        if (wifiInfoPrefs == null) {
            wifiInfoPrefs = SharedPrefsHelper.getInstance().getPrefs(wifiInfoPrefsName);
        }
        wifiInfoPrefs.edit().putString(lastWifiSsidKey, ssid).apply();
    }

    @Override
    public String getLastWifiPassword() {
        if (wifiInfoPrefs == null) {
            wifiInfoPrefs = SharedPrefsHelper.getInstance().getPrefs(wifiInfoPrefsName);
        }
        return wifiInfoPrefs.getString(lastWifiPasswordKey, null);
    }

    @Override
    public void setLastWifiPassword(String password) {
        if (wifiInfoPrefs == null) {
            wifiInfoPrefs = SharedPrefsHelper.getInstance().getPrefs(wifiInfoPrefsName);
        }
        wifiInfoPrefs.edit().putString(lastWifiPasswordKey, password).apply();
    }

    @Override
    public String getLastWifiSsid() {
        if (wifiInfoPrefs == null) {
            wifiInfoPrefs = SharedPrefsHelper.getInstance().getPrefs(wifiInfoPrefsName);
        }
        return wifiInfoPrefs.getString(lastWifiSsidKey, null);
    }

    @Override
    public void saveCachedWifiPlugs(List<WifiPlug> plugList) {
        String plugString = JSON.toJSONString(plugList);
        if (wifiInfoPrefs == null) {
            wifiInfoPrefs = SharedPrefsHelper.getInstance().getPrefs(wifiInfoPrefsName);
        }
        // Locks on the handle so this save cannot run while getCachedWifiPlugs is reading and
        // parsing; other writers to this file do not take this lock.
        synchronized (wifiInfoPrefs) {
            wifiInfoPrefs.edit().putString(cachedWifiPlugKey, plugString).apply();
        }
    }

    @Override
    public List<WifiPlug> getCachedWifiPlugs() {
        if (wifiInfoPrefs == null) {
            wifiInfoPrefs = SharedPrefsHelper.getInstance().getPrefs(wifiInfoPrefsName);
        }
        synchronized (wifiInfoPrefs) {
            String plugString = wifiInfoPrefs.getString(cachedWifiPlugKey, null);
            // Missing or blank text gives a new empty list, never null.
            if (plugString == null || plugString.trim().equals("")) {
                return new ArrayList<>();
            }
            List<WifiPlug> plugList = JSON.parseArray(plugString, WifiPlug.class);
            if (plugList == null) {
                plugList = new ArrayList<>();
            }
            // Each restored plug is given state 2, unlike getCurrentData, which sets 0.
            for (WifiPlug plug : plugList) {
                plug.setState(2);
            }
            return plugList;
        }
    }

    @Override
    public boolean hasCachedWifiPlugs() {

        if (wifiInfoPrefs == null) {
            wifiInfoPrefs = SharedPrefsHelper.getInstance().getPrefs(wifiInfoPrefsName);
        }
        // Checks the raw text without parsing it; "[]" counts as no plugs, but any other text,
        // such as "[ ]" with a space, counts as plugs present.
        String hasPlugs = wifiInfoPrefs.getString(cachedWifiPlugKey, null);

        return !(hasPlugs == null || hasPlugs.trim().equals("") || hasPlugs.equals("[]"));

    }

    @Override
    public boolean isRemoteEnabled() {
        // Defaults to true when never set, and reads the file through SharedPrefsHelper instead of
        // the cached handle.
        return SharedPrefsHelper.getInstance().getPrefs(wifiInfoPrefsName).getBoolean(remoteKey, true);
    }

    @Override
    public void setRemoteEnabled(boolean remoteEnabled) {
        SharedPrefsHelper.getInstance().getPrefs(wifiInfoPrefsName).edit().putBoolean(remoteKey, remoteEnabled).apply();
    }

    @Override
    public void saveWifiInfo(String ssid, String password) {
        // Stores the password under the SSID as key, one entry per network; these entries are
        // separate from the last SSID and password keys.
        SharedPrefsHelper.getInstance().getPrefs(wifiInfoPrefsName).edit().putString(ssid, password).apply();
    }

    @Override
    public PlugUpgradeInfo getUpgradeInfo(int modelId, int version) {

        if (upgradeInfoPrefs == null) {
            upgradeInfoPrefs = SharedPrefsHelper.getInstance().getPrefs(upgradeInfoPrefsName);
        }
        String key;
        // Key example: modelId 5 with version 3 gives the file name followed by "5sub3", while
        // version 0 gives the file name followed by just "5".
        if (version != 0)
            key = upgradeInfoPrefsName + modelId + "sub" + version;
        else
            key = upgradeInfoPrefsName + modelId;
        String upgradeInfoString = upgradeInfoPrefs.getString(key, null);
        if (upgradeInfoString != null) {
            // Only a missing key returns null; any stored text, even blank, is handed to the
            // parser.
            return JSON.parseObject(upgradeInfoString, PlugUpgradeInfo.class);
        } else {
            return null;
        }
    }

    @Override
    public void saveUpgradeInfo(int modelId, int version, PlugUpgradeInfo upgradeInfo) {
        if (upgradeInfoPrefs == null) {
            upgradeInfoPrefs = SharedPrefsHelper.getInstance().getPrefs(upgradeInfoPrefsName);
        }
        // Silently ignores null info, a null URL or version 0, so such data never overwrites an
        // existing entry.
        if (upgradeInfo == null || upgradeInfo.getUrl() == null || upgradeInfo.getVersion() == 0) return;
        String key;
        if (version != 0)
            key = upgradeInfoPrefsName + modelId + "sub" + version;
        else
            key = upgradeInfoPrefsName + modelId;
        upgradeInfoPrefs.edit().putString(key, JSON.toJSONString(upgradeInfo)).apply();
    }

    @Override
    public void saveWifiPlugOrders(List<String> tokens) {

        // A null list is stored as an empty string, which getWifiPlugOrders reads back as an empty
        // list.
        String sTokens = tokens == null ? "" : JSON.toJSONString(tokens);

        if (wifiInfoPrefs == null) {
            wifiInfoPrefs = SharedPrefsHelper.getInstance().getPrefs(wifiInfoPrefsName);
        }
        wifiInfoPrefs.edit().putString(wifiPlugOrdersKey, sTokens).apply();

    }

    @Override
    public List<String> getWifiPlugOrders() {
        if (wifiInfoPrefs == null) {
            wifiInfoPrefs = SharedPrefsHelper.getInstance().getPrefs(wifiInfoPrefsName);
        }
        String sTokens = wifiInfoPrefs.getString(wifiPlugOrdersKey, null);
        if (sTokens == null || sTokens.trim().equals("")) return new ArrayList<>();
        // A TypeReference is needed so fastjson builds a List of String rather than an untyped
        // list.
        List<String> tokenList = JSON.parseObject(sTokens, new TypeReference<List<String>>() {
        });
        return tokenList == null ? new ArrayList<>() : tokenList;
    }

    @Override
    public boolean getUbangTimerWeekTip() {
        if (wifiInfoPrefs == null) {
            wifiInfoPrefs = SharedPrefsHelper.getInstance().getPrefs(wifiInfoPrefsName);
        }
        // Defaults to true until setUbangTimerWeekTip stores a value.
        return wifiInfoPrefs.getBoolean(ubangTimerWeekTipKey, true);
    }

    @Override
    public void setUbangTimerWeekTip(boolean show) {
        if (wifiInfoPrefs == null) {
            wifiInfoPrefs = SharedPrefsHelper.getInstance().getPrefs(wifiInfoPrefsName);
        }
        wifiInfoPrefs.edit().putBoolean(ubangTimerWeekTipKey, show).apply();
    }

    @Override
    public SleepTaskResult getSleepTask(String token) {
        // Missing or blank text returns null rather than an empty result.
        String sleepTaskStr = SharedPrefsHelper.getInstance().getPrefs(sleepTaskPrefsName).getString(token, null);
        if (sleepTaskStr != null && !sleepTaskStr.trim().equals("")) {
            return JSON.parseObject(sleepTaskStr, SleepTaskResult.class);
        }
        return null;
    }

    @Override
    public boolean isSleepTaskLastUsed(String token) {
        return SharedPrefsHelper.getInstance().getPrefs(sleepTaskLastUsedPrefsName).getBoolean(token, false);
    }

    @Override
    public void saveSleepTask(String token, SleepTaskResult result) {
        String sleepTaskStr = JSON.toJSONString(result);
        // Marks the normal task as the last used before storing it; the two writes go to different
        // files through separate apply calls.
        SharedPrefsHelper.getInstance().getPrefs(sleepTaskLastUsedPrefsName).edit().putBoolean(token, true).apply();
        SharedPrefsHelper.getInstance().getPrefs(sleepTaskPrefsName).edit().putString(token, sleepTaskStr).apply();


    }

    @Override
    public SleepTaskResult getSleepTaskHot(String token) {
        String sleepTaskStr = SharedPrefsHelper.getInstance().getPrefs(sleepTaskHotPrefsName).getString(token, null);
        if (sleepTaskStr != null && !sleepTaskStr.trim().equals("")) {
            return JSON.parseObject(sleepTaskStr, SleepTaskResult.class);
        }
        return null;
    }

    @Override
    public void saveSleepTaskHot(String token, SleepTaskResult result) {
        String sleepTaskStr = JSON.toJSONString(result);
        // Clears the last-used flag, so isSleepTaskLastUsed reports which of the two sleep-task
        // saves ran most recently for this token, and false if neither ran.
        SharedPrefsHelper.getInstance().getPrefs(sleepTaskLastUsedPrefsName).edit().putBoolean(token, false).apply();
        SharedPrefsHelper.getInstance().getPrefs(sleepTaskHotPrefsName).edit().putString(token, sleepTaskStr).apply();

    }

    @Override
    public WifiPlugTempActivity.ConstTempResult getConstTempResult(String token) {
        // Missing or blank text returns null.
        String constTempStr = SharedPrefsHelper.getInstance().getPrefs(constTempPrefsName).getString(token, null);
        if (constTempStr != null && !constTempStr.trim().equals("")) {
            return JSON.parseObject(constTempStr, WifiPlugTempActivity.ConstTempResult.class);
        }
        return null;
    }

    @Override
    public void saveConstTempResult(String token, WifiPlugTempActivity.ConstTempResult result) {

        String constTempStr = JSON.toJSONString(result);
        SharedPrefsHelper.getInstance().getPrefs(constTempPrefsName).edit().putString(token, constTempStr).apply();

    }

    @Override
    public TimerTaskResult getTimerTask(String token) {
        // Missing or blank text returns null; otherwise a new result is built from the parsed one.
        String timerTaskStr = SharedPrefsHelper.getInstance().getPrefs(timerTaskPrefsName).getString(token, null);
        if (timerTaskStr != null && !timerTaskStr.trim().equals("")) {
            TimerTaskResult tr = JSON.parseObject(timerTaskStr, TimerTaskResult.class);
            // Only errCode and the rebuilt list are copied into the returned object.
            TimerTaskResult result = new TimerTaskResult();
            result.errCode = tr.errCode;
            List<PlugTimer> list;
            list = new ArrayList<PlugTimer>();
            List<PlugTimer> timers = tr.list;
            // A null or empty stored list yields an empty list, not null.
            if (timers != null && timers.size() > 0) {
                for (PlugTimer timer : tr.list) {
                    // Each action value is serialized again and parsed as a typed list, as
                    // PlugActionDesc when the action id equals ACTION_RF and as PlugActionInfo
                    // otherwise, so callers receive elements of those classes.
                    if (timer.getAction().getId() == TimerTaskPresenterImpl.ACTION_RF)
                    {
                        List<PlugActionDesc> vals = JSON.parseArray(JSON.toJSONString(timer.getAction().getValue()), PlugActionDesc.class);
                        timer.getAction().setValue(vals);
                    } else {
                        List<PlugActionInfo> vals = JSON.parseArray(JSON.toJSONString(timer.getAction().getValue()), PlugActionInfo.class);
                        timer.getAction().setValue(vals);
                    }

                    list.add(timer);
                }
            }
            result.list = list;
            return result;
        }
        return null;
    }

    @Override
    public void saveTimerTask(String token, TimerTaskResult result) {
        String timerTaskStr = JSON.toJSONString(result);
        SharedPrefsHelper.getInstance().getPrefs(timerTaskPrefsName).edit().putString(token, timerTaskStr).apply();
    }

    @Override
    public List<PlugTimerTask> getTimerTasks(String token) {

        if (lateTimePrefs == null) {
            lateTimePrefs = SharedPrefsHelper.getInstance().getPrefs(lateTimePrefsName);
        }
        String timerTaskString = lateTimePrefs.getString(token, null);
        List<PlugTimerTask> timerTaskList = new ArrayList<PlugTimerTask>();
        // Only a missing key skips parsing; any stored string goes to parseArray, and a null
        // result becomes a new empty list.
        if (timerTaskString != null) {
            timerTaskList = JSON.parseArray(timerTaskString, PlugTimerTask.class);
        }
        return timerTaskList == null ? new ArrayList<PlugTimerTask>() : timerTaskList;
    }

    @Override
    public void saveTimerTasks(String token, List<PlugTimerTask> tasks) {
        String taskArr = JSON.toJSONString(tasks);
        if (lateTimePrefs == null) {
            lateTimePrefs = SharedPrefsHelper.getInstance().getPrefs(lateTimePrefsName);
        }
        lateTimePrefs.edit().putString(token, taskArr).apply();
    }

    @Override
    public void removeLateTime(WifiPlug plug) {
        if (lateTimePrefs == null) {
            lateTimePrefs = SharedPrefsHelper.getInstance().getPrefs(lateTimePrefsName);
        }
        // Removes only this plug's task list, looked up by its token.
        lateTimePrefs.edit().remove(plug.getToken()).apply();
    }

    @Override
    public void clearLateTimes() {
        if (lateTimePrefs == null) {
            lateTimePrefs = SharedPrefsHelper.getInstance().getPrefs(lateTimePrefsName);
        }
        // Removes the task lists of every token in this file.
        lateTimePrefs.edit().clear().apply();
    }

    @Override
    public void setNotifySocketStatus(boolean doNotify) {
        if (wifiInfoPrefs == null) {
            wifiInfoPrefs = SharedPrefsHelper.getInstance().getPrefs(wifiInfoPrefsName);
        }
        wifiInfoPrefs.edit().putBoolean(notifySocketStatusKey, doNotify).apply();
    }

    @Override
    public boolean getNotifySocketStatus() {
        if (wifiInfoPrefs == null) {
            wifiInfoPrefs = SharedPrefsHelper.getInstance().getPrefs(wifiInfoPrefsName);
        }
        // Defaults to false until setNotifySocketStatus stores a value.
        return wifiInfoPrefs.getBoolean(notifySocketStatusKey, false);
    }

    @Override
    public void saveSuperheat(WifiPlug plug, int superheat) {
        if (superheatPrefs == null) {
            superheatPrefs = SharedPrefsHelper.getInstance().getPrefs(superheatPrefsName);
        }
        // One int per plug, keyed by its token.
        superheatPrefs.edit().putInt(plug.getToken(), superheat).apply();
    }

    @Override
    public int getSuperheat(WifiPlug plug) {
        if (superheatPrefs == null) {
            superheatPrefs = SharedPrefsHelper.getInstance().getPrefs(superheatPrefsName);
        }
        // Returns 0 for a plug that has no saved value.
        return superheatPrefs.getInt(plug.getToken(), 0);
    }

    /**
     * 清除过热设置和WiFi信息的SharedPreference
     */
    @Override
    public void clearAllPrefs() {
        // Only these two files are cleared; the sleep-task, constant-temperature, timer-task,
        // upgrade info and late time files keep their entries. Clearing the wifi info file also
        // drops the cached plugs, current data, last SSID and password, orders, flags and every
        // saveWifiInfo entry.
        if (superheatPrefs == null) {
            superheatPrefs = SharedPrefsHelper.getInstance().getPrefs(superheatPrefsName);
        }
        if (wifiInfoPrefs == null) {
            wifiInfoPrefs = SharedPrefsHelper.getInstance().getPrefs(wifiInfoPrefsName);
        }
        superheatPrefs.edit().clear().apply();
        wifiInfoPrefs.edit().clear().apply();
    }

}
