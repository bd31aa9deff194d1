package com.ixtetro.bluetooth.utils;

import com.alibaba.fastjson.JSON;
import com.elnotra.util.SharedPrefsHelper;
import com.ixtetro.bluetooth.entity.BluetoothAppInfo;

import java.util.List;

/**
 * The quick-launch apps chosen without a device (at most four together with the devices' apps),
 * stored as JSON in the preferences under "bluetooth_selected_apps".
 */
public class BluetoothAppSelection {

    private static final String KEY = "bluetooth_selected_apps";

    /**
     * Null when nothing was saved.
     */
    public static synchronized List<BluetoothAppInfo> getSelectedApps() {
        String json = SharedPrefsHelper.getInstance().getPrefs().getString(KEY, "");
        if (json.length() == 0) {
            return null;
        }
        return JSON.parseArray(json, BluetoothAppInfo.class);
    }

    public static synchronized void saveSelectedApps(List<BluetoothAppInfo> apps) {
        SharedPrefsHelper.getInstance().getPrefs().edit().putString(KEY, JSON.toJSONString(apps)).apply();
    }
}
