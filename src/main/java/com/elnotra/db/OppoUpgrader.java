package com.elnotra.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The one-time upgrade of OPPO builds, run on the welcome screen before the main screen opens.
 * This build keeps its remotes in its own database from the start, so there is nothing older to
 * carry over: the upgrade only records that it ran, and is not needed again after that.
 */
public class OppoUpgrader {

    private static final String PREFS_NAME = "oppo_upgrade";
    private static final String KEY_DONE = "upgrade_done";

    public interface UpgradeCallback {
        void onComplete();
    }

    public static boolean isUpgradeNeeded(Context context) {
        return !prefs(context).getBoolean(KEY_DONE, false);
    }

    /**
     * Runs the upgrade on a background thread; callback.onComplete is called on that thread when
     * it is done.
     */
    public static void startUpgrade(final Context context, final UpgradeCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                prefs(context).edit().putBoolean(KEY_DONE, true).commit();
                if (callback != null) {
                    callback.onComplete();
                }
            }
        }).start();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
