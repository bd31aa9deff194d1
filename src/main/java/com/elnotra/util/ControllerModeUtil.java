package com.elnotra.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnotra.app.IControlApplication;

/**
 * Remembers for each remote whether it was added with an IR device at hand. Remotes added
 * without one (or confirmed by the user to have no IR device) turn controller mode on: the
 * machine type screen marks its standard remote tab with a red dot until that tab is opened.
 */
public class ControllerModeUtil {

    private static final String PREFS_NAME = "controller_mode";
    private static final String KEY_REMOTE = "remote_";
    private static final String KEY_SEEN = "controller_mode_seen";

    private static final int WITH_IR = 0;
    private static final int WITHOUT_IR = 1;
    private static final int CONFIRMED_NO_IR = 2;

    private static SharedPreferences prefs() {
        return IControlApplication.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static void mark(String remoteId, int flag) {
        if (remoteId == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs().edit().putInt(KEY_REMOTE + remoteId, flag);
        if (flag != WITH_IR) {
            editor.putBoolean(KEY_SEEN, false);
        }
        editor.apply();
    }

    private static void clear(String remoteId) {
        if (remoteId != null) {
            prefs().edit().remove(KEY_REMOTE + remoteId).apply();
        }
    }

    /** The remote was added while an IR device was connected. */
    public static void setRemoteCloud(String remoteId) {
        mark(remoteId, WITH_IR);
    }

    /** The remote was added with no IR device connected. */
    public static void setRemoteLocal(String remoteId) {
        mark(remoteId, WITHOUT_IR);
    }

    public static void markConnected(String remoteId) {
        mark(remoteId, WITH_IR);
    }

    public static void markUnconnected(String remoteId) {
        mark(remoteId, WITHOUT_IR);
    }

    public static void markWifiRemote(String remoteId) {
        mark(remoteId, WITH_IR);
    }

    public static void markIrRemote(String remoteId) {
        mark(remoteId, WITHOUT_IR);
    }

    /** The user confirmed the remote has no IR device. */
    public static void markNoIrRemote(String remoteId) {
        mark(remoteId, CONFIRMED_NO_IR);
    }

    /** A remote was made by learning, so with an IR device. */
    public static void onRemoteChanged(String remoteId) {
        mark(remoteId, WITH_IR);
    }

    /** The remote was deleted. */
    public static void clearNoIrMark(String remoteId) {
        clear(remoteId);
    }

    public static void clearMachineFlag(String remoteId) {
        clear(remoteId);
    }

    /**
     * On while a remote without an IR device is recorded and the standard tab has not been
     * opened since.
     */
    public static boolean isControllerModeOn() {
        SharedPreferences prefs = prefs();
        if (prefs.getBoolean(KEY_SEEN, false)) {
            return false;
        }
        for (String key : prefs.getAll().keySet()) {
            if (key.startsWith(KEY_REMOTE) && prefs.getInt(key, WITH_IR) != WITH_IR) {
                return true;
            }
        }
        return false;
    }

    /** The standard tab was opened. */
    public static void refreshControllerMode() {
        prefs().edit().putBoolean(KEY_SEEN, true).apply();
    }

    /** Forgets every mark (the remotes are replaced from the cloud). */
    public static void reset() {
        prefs().edit().clear().apply();
    }
}
