package com.elnotra.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.elnotra.app.IControlApplication;

/**
 * Hands out the app's preference files. getPrefs(), getPreferences() and getDefaultPrefs() are
 * the app's main settings file; the others are files of their own, and getPrefs(name) opens any
 * named file.
 */
public class SharedPrefsHelper {

    private static final String DEVICE_PREFS_NAME = "sharedpref_devices";
    private static final String DATE_PREFS_NAME = "sharedpref_dates";
    private static final String REMOTE_COUNT_PREFS_NAME = "sharedpref_remote_count";
    private static final String MESSAGE_PREFS_NAME = "sharedpref_messages";
    private static final String ORDER_PREFS_NAME = "sharedpref_orders";
    private static final String TRIAL_PREFS_NAME = "sharedpref_trial";

    private static SharedPrefsHelper instance;

    private final Context context;

    private SharedPrefsHelper(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. Needs the
     * application to be created.
     */
    public static synchronized SharedPrefsHelper getInstance() {
        if (instance == null) {
            instance = new SharedPrefsHelper(IControlApplication.getAppContext());
        }
        return instance;
    }

    @SuppressWarnings("deprecation")
    public SharedPreferences getPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public SharedPreferences getPreferences() {
        return getPrefs();
    }

    public SharedPreferences getDefaultPrefs() {
        return getPrefs();
    }

    public SharedPreferences getPrefs(String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Device paths and the stored RF devices.
     */
    public SharedPreferences getDevicePrefs() {
        return getPrefs(DEVICE_PREFS_NAME);
    }

    public SharedPreferences getDevicePreferences() {
        return getDevicePrefs();
    }

    public SharedPreferences getDatePreferences() {
        return getPrefs(DATE_PREFS_NAME);
    }

    public SharedPreferences getRemoteCountPrefs() {
        return getPrefs(REMOTE_COUNT_PREFS_NAME);
    }

    public SharedPreferences getMessagePrefs() {
        return getPrefs(MESSAGE_PREFS_NAME);
    }

    public SharedPreferences getOrderPrefs() {
        return getPrefs(ORDER_PREFS_NAME);
    }

    public SharedPreferences getTrialPrefs() {
        return getPrefs(TRIAL_PREFS_NAME);
    }
}
