/*
 * Stores RF devices and their settings as fastjson strings in SharedPreferences obtained from
 * SharedPrefsHelper. Switch, light and door magnet lists each sit under a fixed key in the device
 * preferences. Per-device DeviceConfig objects use the device name itself as the key in that same
 * file, and per-device dates go in a separate date file. List readers return a new empty list when
 * the key is missing or empty, and every write uses apply, which writes asynchronously.
 */
package com.elnotra.rfdevice;

import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.elnotra.util.SharedPrefsHelper;
import com.ixtetro.icontrol.entity.DeviceConfig;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RfDeviceStore {
    private static RfDeviceStore instance;

    public static final String SWITCH_KEY = "rf_switch";
    public static final String LIGHT_KEY = "rf_light";
    public static final String DOORMAG_KEY = "rf_doormag";


    private RfDeviceStore() {
    }


    /**
     * Lazy singleton; synchronized so that concurrent first calls create only one instance.
     */
    public synchronized static RfDeviceStore getInstance() {

        if (instance == null) {
            instance = new RfDeviceStore();
        }

        return instance;
    }


    public void saveSwitches(List<RfSwitchDevice> switches) {
        SharedPrefsHelper.getInstance().getDevicePreferences().edit().putString(SWITCH_KEY, JSON.toJSONString(switches)).apply();
    }

    public Date getDate(String device) {
        SharedPreferences sp = SharedPrefsHelper.getInstance().getDatePreferences();
        String dateStr = sp.getString(device, null);

        // A missing or empty entry yields null instead of a parse.
        if (dateStr == null || dateStr.length() == 0) return null;
        return JSON.parseObject(dateStr, Date.class);
    }

    public void saveDate(String device, Date date) {
        SharedPreferences sp = SharedPrefsHelper.getInstance().getDatePreferences();
        String dateStr = JSON.toJSONString(date);
        sp.edit().putString(device, dateStr).apply();
    }

    public List<DoorMagDevice> getDoorMagnets() {
        SharedPreferences sp = SharedPrefsHelper.getInstance().getDevicePreferences();
        String doomagStr = sp.getString(DOORMAG_KEY, null);
        // Returns a new empty list, not null, so callers can iterate at once.
        if (doomagStr == null || doomagStr.length() == 0) return new ArrayList<>();

        return JSON.parseArray(doomagStr, DoorMagDevice.class);
    }

    public void saveDoorMagnets(List<DoorMagDevice> doorMagDevices) {
        SharedPreferences sp = SharedPrefsHelper.getInstance().getDevicePreferences();
        sp.edit().putString(DOORMAG_KEY, JSON.toJSONString(doorMagDevices)).apply();
    }


    public List<RfLightDevice> getLights() {
        SharedPreferences sp = SharedPrefsHelper.getInstance().getDevicePreferences();
        String lightStr = sp.getString(LIGHT_KEY, null);
        if (lightStr == null || lightStr.length() == 0) return new ArrayList<>();

        return JSON.parseArray(lightStr, RfLightDevice.class);

    }

    public void saveLights(List<RfLightDevice> lights) {
        SharedPreferences sp = SharedPrefsHelper.getInstance().getDevicePreferences();
        sp.edit().putString(LIGHT_KEY, JSON.toJSONString(lights)).apply();

    }

    public void saveDeviceConfig(DeviceConfig config) {

        SharedPreferences sp = SharedPrefsHelper.getInstance().getDevicePreferences();
        // Keyed by the device name alone, so it shares the file with the list keys, and a second
        // save for the same device replaces the first.
        sp.edit().putString(config.getDevice(), JSON.toJSONString(config)).apply();

    }

    public void clear2() {
        SharedPreferences sp = SharedPrefsHelper.getInstance().getDevicePreferences();
        // Removes every entry in the device preferences, including all three lists and all stored
        // configs; the date preferences are untouched.
        sp.edit().clear().apply();
    }

    public DeviceConfig getDeviceConfig(String device) {
        SharedPreferences sp = SharedPrefsHelper.getInstance().getDevicePreferences();
        String devStr = sp.getString(device, null);
        // Only a missing key gives the default; an empty string still goes to the parser.
        if (devStr == null) {
            // default config: enabled, from 18:00 to 08:00
            DeviceConfig cfg = new DeviceConfig();
            cfg.setEnable(true);
            cfg.setNo_disturb(false);
            // Both times are taken from the current date with hour, minute and second set, so the
            // milliseconds of the current time remain; the end time lands earlier on that same day
            // than the start.
            Calendar time = Calendar.getInstance();
            time.set(Calendar.HOUR_OF_DAY, 18);
            time.set(Calendar.MINUTE, 0);
            time.set(Calendar.SECOND, 0);
            cfg.setStart(time.getTime());
            time = Calendar.getInstance();
            time.set(Calendar.HOUR_OF_DAY, 8);
            time.set(Calendar.MINUTE, 0);
            time.set(Calendar.SECOND, 0);
            cfg.setEnd(time.getTime());
            cfg.setDevice(device);
            // The default is returned but not saved, so a new default is built on each read until
            // saveDeviceConfig stores one.
            return cfg;
        }
        return JSON.parseObject(devStr, DeviceConfig.class);
    }

    public List<RfSwitchDevice> getSwitches() {
        SharedPreferences sp = SharedPrefsHelper.getInstance().getDevicePreferences();
        String switchStr = sp.getString(SWITCH_KEY, null);

        if (switchStr == null || switchStr.length() == 0) return new ArrayList<>();

        return JSON.parseArray(switchStr, RfSwitchDevice.class);
    }
}
