/*
 * Static store for IR drive choices in one private SharedPreferences file, opened lazily into the
 * shared prefs field by each accessor. It keeps an IR-drive on/off flag, a socket token, a
 * WifiPlug as JSON, ConfigDevice JSON per room and per remote within a room, and a one-time socket
 * tip flag. The phone-IR-default pair is only another name for the on/off flag. Writes use apply,
 * so reads see them at once while the disk write happens asynchronously.
 */
package com.ixtetro.icontrol.baseremote;

import android.app.Activity;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.elnotra.app.IControlApplication;
import com.elnotra.dev.ConfigDevice;
import com.ixtetro.wifi.plug.WifiPlug;

public class DriveSettings {
    /**
     * Used both as the file name and as the key of the on/off flag.
     */
    public final static String PREF_IR_DRIVE_SETTING = "sharedpreference_ir_drive_setting";
    /**
     * Keys the plain token string read and written by getSocketDriveToken and setSocketDriveToken.
     */
    public static final String PREF_IR_DRIVE_SOCKET_TOKEN = "sharedpreference_socket_drive_token";
    /**
     * Keys the WifiPlug JSON from setSocketDriveSetting, an entry separate from the token above.
     */
    public static final String PREF_SOCKET_DRIVE_TOKEN = "sharedpreference_ir_drive_socket_token";
    public static final String KEY_DRIVE_FOR_REMOTE = "ir_drive_for_remote";
    public static final String KEY_DRIVE_FOR_ROOM = "ir_drive_for_room";
    public static final String PREF_IR_DRIVE_SOCKET_TIP = "sharedpreference_ir_drive_socket_tip_setting";
    /**
     * Filled on first use by whichever accessor runs first; every method checks it for null before
     * using it.
     */
    public static SharedPreferences prefs;

    public static SharedPreferences getPrefs(String perfName) {
        return IControlApplication.getInstance().getSharedPreferences(perfName, Activity.MODE_PRIVATE);
    }

    public static String getSocketDriveToken() {
        if (prefs == null) {
            prefs = DriveSettings.getPrefs(PREF_IR_DRIVE_SETTING);
        }
        return prefs.getString(PREF_IR_DRIVE_SOCKET_TOKEN, "");
    }

    public static void setSocketDriveToken(String socketId) {
        if (prefs == null) {
            prefs = DriveSettings.getPrefs(PREF_IR_DRIVE_SETTING);
        }

        // A null id is stored as an empty string, so the getter returns "" for both null and an
        // unset token.
        prefs.edit().putString(PREF_IR_DRIVE_SOCKET_TOKEN, socketId == null ? "" : socketId).apply();
    }


    public static boolean isIrDriveEnabled() {
        if (prefs == null) {
            prefs = DriveSettings.getPrefs(PREF_IR_DRIVE_SETTING);
        }

        // Defaults to true, so the flag reads as enabled until it is set otherwise.
        return prefs.getBoolean(PREF_IR_DRIVE_SETTING, true);
    }

    public static void setIrDriveEnabled(boolean enabled) {
        if (prefs == null) {
            prefs = DriveSettings.getPrefs(PREF_IR_DRIVE_SETTING);
        }

        prefs.edit().putBoolean(PREF_IR_DRIVE_SETTING, enabled).apply();
    }

    /**
     * The phone's emitter is the default sender exactly while the IR drive setting is on.
     */
    public static boolean isPhoneIrDefault() {
        return isIrDriveEnabled();
    }

    public static void setPhoneIrDefault(boolean phoneDefault) {
        setIrDriveEnabled(phoneDefault);
    }

    public static void setSocketDriveSetting(WifiPlug socketId) {
        if (prefs == null) {
            prefs = DriveSettings.getPrefs(PREF_IR_DRIVE_SETTING);
        }

        prefs.edit().putString(PREF_SOCKET_DRIVE_TOKEN, JSON.toJSONString(socketId)).apply();

    }

    public static WifiPlug getSocketDriveSetting() {

        if (prefs == null) {
            prefs = DriveSettings.getPrefs(PREF_IR_DRIVE_SETTING);
        }
        // A missing entry returns null; otherwise fastjson rebuilds the WifiPlug from the stored
        // JSON.
        String json = prefs.getString(PREF_SOCKET_DRIVE_TOKEN, null);
        if (json != null) {
            WifiPlug plug = JSON.parseObject(json, WifiPlug.class);
            return plug;
        } else {
            return null;
        }
    }

    public static ConfigDevice getRemoteDriveSetting(int roomNumber, String remoteId) {
        if (prefs == null) {
            prefs = DriveSettings.getPrefs(PREF_IR_DRIVE_SETTING);
        }

        // The key joins the prefix, the room number and the remote id with no separator, e.g. room
        // 3 and remote "ab" give "ir_drive_for_remote3ab".
        String json = prefs.getString(KEY_DRIVE_FOR_REMOTE + roomNumber + remoteId, null);
        if (json != null) {
            return JSON.parseObject(json, ConfigDevice.class);
        } else {
            return null;
        }

    }

    public static void setRemoteDriveSetting(int roomNumber, String remoteId, ConfigDevice device) {
        if (prefs == null) {
            prefs = DriveSettings.getPrefs(PREF_IR_DRIVE_SETTING);
        }

        // Sets default device type 2 and the bound remote id on the caller's own object before
        // serialising it.
        if (device != null) {
            device.setConfigDefaultDeviceType(2);
            device.setBindRemoteId(remoteId);
        }

        // A null device writes an empty string rather than removing the key.
        prefs.edit().putString(KEY_DRIVE_FOR_REMOTE + roomNumber + remoteId,
                device == null ? "" : JSON.toJSONString(device)).apply();
    }

    public static ConfigDevice getRoomDriveSetting(int roomNumber) {
        if (prefs == null) {
            prefs = DriveSettings.getPrefs(PREF_IR_DRIVE_SETTING);
        }

        String json = prefs.getString(KEY_DRIVE_FOR_ROOM + roomNumber, null);
        if (json != null) {
            return JSON.parseObject(json, ConfigDevice.class);
        } else {
            return null;
        }
    }

    public static void setRoomDriveSetting(int roomNumber, ConfigDevice device) {
        if (prefs == null) {
            prefs = DriveSettings.getPrefs(PREF_IR_DRIVE_SETTING);
        }

        // Room binding sets default device type 1 and records the room number on the passed
        // device.
        if (device != null) {
            device.setConfigDefaultDeviceType(1);
            device.setBindRoomNum(roomNumber);
        }

        prefs.edit().putString(KEY_DRIVE_FOR_ROOM + roomNumber,
                device == null ? "" : JSON.toJSONString(device)).apply();
    }

    /**
     * Returns true only on the first call, since the flag defaults to true and is stored as false
     * at once; every later call returns false.
     */
    public static boolean consumeSocketTip() {
        if (prefs == null) {
            prefs = DriveSettings.getPrefs(PREF_IR_DRIVE_SETTING);
        }
        boolean enabled = prefs.getBoolean(PREF_IR_DRIVE_SOCKET_TIP, true);
        if (enabled)
            prefs.edit().putBoolean(PREF_IR_DRIVE_SOCKET_TIP, false).apply();

        return enabled;
    }
}
