package com.ixtetro.scale.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnotra.app.IControlApplication;

/**
 * What the scale and blood-pressure pages remember between visits: the member last chosen. Kept
 * in preferences, so the choice outlives the process.
 */
public class ScaleDataCache {

    private static final String PREFS = "scale_data_cache";
    private static final String KEY_SELECTED_USER_ID = "selected_user_id";

    private static ScaleDataCache instance;

    private long selectedUserId = -1;

    private ScaleDataCache() {
    }

    public static synchronized ScaleDataCache getInstance() {
        if (instance == null) {
            instance = new ScaleDataCache();
        }
        return instance;
    }

    private static SharedPreferences prefs() {
        return IControlApplication.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * 0 when no member has been chosen.
     */
    public long getSelectedUserId() {
        if (selectedUserId < 0) {
            selectedUserId = prefs().getLong(KEY_SELECTED_USER_ID, 0);
        }
        return selectedUserId;
    }

    public void setSelectedUserId(long id) {
        selectedUserId = id;
        prefs().edit().putLong(KEY_SELECTED_USER_ID, id).apply();
    }
}
