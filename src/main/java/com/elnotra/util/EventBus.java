package com.elnotra.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.elnotra.app.IControlApplication;

import java.util.HashSet;
import java.util.Set;

/**
 * The user types the app has given this user (UserType values: new user, IR user, VIP ...) and
 * the user events it records (a measurement, an address added ...). The types are kept in the
 * preferences; the messages the server sends depend on them. Not the greenrobot EventBus.
 */
public enum EventBus {
    INSTANCE;

    private static final String TAG = "UserEvents";
    private static final String PREFS_NAME = "user_types";
    private static final String KEY_TYPES = "types";

    private SharedPreferences prefs() {
        return IControlApplication.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private Set<String> types() {
        return new HashSet<>(prefs().getStringSet(KEY_TYPES, new HashSet<String>()));
    }

    public synchronized void addUserType(int type) {
        Set<String> types = types();
        types.add(String.valueOf(type));
        prefs().edit().putStringSet(KEY_TYPES, types).apply();
    }

    public synchronized void removeUserType(int type) {
        Set<String> types = types();
        types.remove(String.valueOf(type));
        prefs().edit().putStringSet(KEY_TYPES, types).apply();
    }

    /**
     * The user types as a bit mask, bit (type - 1) for each type held; 0 for none. The server
     * picks the messages for these types.
     */
    public int getMessageType() {
        int mask = 0;
        for (String type : types()) {
            int value = Integer.parseInt(type);
            if (value > 0 && value <= 31) {
                mask |= 1 << (value - 1);
            }
        }
        return mask;
    }

    /**
     * Records a user event (a UserType value); recorded events are only logged.
     */
    public void report(int event) {
        Log.i(TAG, "user event " + event);
    }

    public void post(int event) {
        report(event);
    }
}
