/*
 * Hands out the SharedPreferences files behind the advanced air-conditioner settings, one private
 * file per kind of value, all opened from the application context. getInstance creates the single
 * instance lazily under the class lock; each getter looks its file up by a fixed name on every
 * call.
 */
package com.ixtetro.airadvancedset;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnotra.app.IControlApplication;

/**
 * The preference files of the advanced air-conditioner settings, one per value kind; the values
 * are kept per remote id by VariableManager.
 */
public class AirAdvancedSet {

    /**
     * Created by the first getInstance call and kept for the life of the process.
     */
    private static AirAdvancedSet instance;

    public static synchronized AirAdvancedSet getInstance() {
        if (instance == null) {
            instance = new AirAdvancedSet();
        }
        return instance;
    }

    /**
     * The fixed names are the only link to saved data: renaming one makes its getter read a
     * different, empty file.
     */
    private SharedPreferences prefs(String name) {
        return IControlApplication.getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public SharedPreferences getCountPrefs() {
        return prefs("air_advanceset_count");
    }

    public SharedPreferences getIntervalPrefs() {
        return prefs("air_advanceset_interval");
    }

    public SharedPreferences getOperationPrefs() {
        return prefs("air_advanceset_operation");
    }

    public SharedPreferences getSendsCountPrefs() {
        return prefs("air_advanceset_sends_count");
    }

    public SharedPreferences getSendsStatePrefs() {
        return prefs("air_advanceset_sends_state");
    }

    public SharedPreferences getSubtractCountPrefs() {
        return prefs("air_advanceset_subtract_count");
    }
}
