package com.ixtetro.bluetooth.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnotra.util.SharedPrefsHelper;
import com.ixtetro.bluetooth.entity.BluetoothAppInfo;
import com.ixtetro.bluetooth.entity.BluetoothDeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps bound to each Bluetooth device, stored as JSON in the preferences under
 * "bluetooth_device_apps": an object from MAC address to the list of apps, in the order the
 * devices were first saved.
 */
public class BluetoothAppStore {

    private static final String KEY = "bluetooth_device_apps";

    private static JSONObject load() {
        String json = SharedPrefsHelper.getInstance().getPrefs().getString(KEY, "");
        if (json.length() == 0) {
            return new JSONObject(true);
        }
        JSONObject stored = JSON.parseObject(json, com.alibaba.fastjson.parser.Feature.OrderedField);
        return stored == null ? new JSONObject(true) : stored;
    }

    /**
     * The apps saved for the device; null when none were saved.
     */
    public static synchronized List<BluetoothAppInfo> getApps(String mac) {
        if (mac == null) {
            return null;
        }
        JSONObject stored = load();
        if (!stored.containsKey(mac)) {
            return null;
        }
        return JSON.parseArray(stored.getString(mac), BluetoothAppInfo.class);
    }

    public static List<BluetoothAppInfo> getAppList(String mac) {
        return getApps(mac);
    }

    /**
     * Replaces the device's apps; an empty list keeps the device with no app.
     */
    public static synchronized void saveApps(String mac, List<BluetoothAppInfo> apps) {
        JSONObject stored = load();
        stored.put(mac, apps == null ? new ArrayList<BluetoothAppInfo>() : apps);
        SharedPreferences.Editor editor = SharedPrefsHelper.getInstance().getPrefs().edit();
        editor.putString(KEY, JSON.toJSONString(stored)).apply();
    }

    /**
     * The saved devices with their apps, state 0 and not new; null when Bluetooth is missing.
     */
    public static synchronized List<BluetoothDeviceInfo> getDevices() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return null;
        }
        List<BluetoothDeviceInfo> devices = new ArrayList<>();
        JSONObject stored = load();
        for (String mac : stored.keySet()) {
            if (!BluetoothAdapter.checkBluetoothAddress(mac)) {
                continue;
            }
            BluetoothDeviceInfo info = new BluetoothDeviceInfo(adapter.getRemoteDevice(mac),
                    JSON.parseArray(stored.getString(mac), BluetoothAppInfo.class));
            info.setNew(false);
            devices.add(info);
        }
        return devices;
    }
}
