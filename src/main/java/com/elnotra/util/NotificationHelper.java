package com.elnotra.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elnotra.app.IControlApplication;

/**
 * Reports the app's user events (shown, clicked ...). It stands where an analytics SDK would be:
 * there is no analytics service, the events are only logged locally. It also takes down the
 * notification-bar remote when that is switched off.
 */
public class NotificationHelper {

    private static final String TAG = "Analytics";

    /** Marks, once shown, the "shops nearby" entry of the no-IR dialog. */
    public static final String EVENT_AROUND_SHOP = "event_around_shop";

    private static boolean initialized;

    /**
     * Starts reporting; later calls do nothing.
     */
    public static synchronized void init() {
        if (!initialized) {
            initialized = true;
            Log.i(TAG, "event reporting started");
        }
    }

    public static void reportEvent(String category, String action) {
        Log.i(TAG, category + " / " + action);
    }

    public static void reportEventDetail(String category, String action, String label, String value) {
        Log.i(TAG, category + " / " + action + " / " + label + " / " + value);
    }

    public static void recordEvent(String name) {
        Log.i(TAG, name);
    }

    /**
     * Stops the notification-bar remote's service, which takes its notification down.
     */
    public static void cancel() {
        Context context = IControlApplication.getAppContext();
        Intent intent = new Intent();
        intent.setClassName(context, "com.elnotra.widget.NotificationRemoteService");
        context.stopService(intent);
    }
}
