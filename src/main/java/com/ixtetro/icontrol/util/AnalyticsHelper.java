package com.ixtetro.icontrol.util;

import android.content.Context;
import android.util.Log;

/**
 * Stands where an analytics SDK would be started. There is no analytics service: this only
 * logs locally that the app started, with its package and version.
 */
public class AnalyticsHelper {

    private static final String TAG = "Analytics";

    private static boolean initialized;

    public static synchronized void init(Context context) {
        if (initialized) {
            return;
        }
        initialized = true;
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            Log.w(TAG, "no package info", e);
        }
        Log.i(TAG, "started " + context.getPackageName() + " " + version);
    }
}
