package com.elnotra.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

/**
 * Keeps track of the screens as the base activities report their lifecycle: how many were
 * created and which one is in front. The screen in front is sent with gold and reward requests
 * as the page they come from. It also holds this install's push token.
 */
public class ActivityTracker {

    private static final String TAG = "ActivityTracker";
    private static final String PREFS_NAME = "activity_tracker";
    private static final String KEY_PUSH_TOKEN = "push_token";

    private static int createdCount;
    private static String currentActivityName = "";

    public static synchronized void onActivityCreated() {
        createdCount++;
    }

    public static synchronized void onActivityResumed(Activity activity) {
        currentActivityName = activity.getClass().getSimpleName();
    }

    /**
     * The paused screen stays the one named until another resumes.
     */
    public static synchronized void onActivityPaused(Activity activity) {
        Log.d(TAG, "paused " + activity.getClass().getSimpleName() + " (" + createdCount + " created)");
    }

    /**
     * The simple class name of the screen last resumed; "" before any.
     */
    public static synchronized String getCurrentActivityName() {
        return currentActivityName;
    }

    public static String getTopActivityName() {
        return getCurrentActivityName();
    }

    /**
     * The page a request comes from: the screen in front.
     */
    public static String getRequestParam() {
        return getCurrentActivityName();
    }

    /**
     * This install's token for messages from the server, made once and kept. There is no push
     * service; the token names the install.
     */
    public static synchronized String getPushToken() {
        SharedPreferences prefs = IControlApplication.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_PUSH_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_PUSH_TOKEN, token).apply();
        }
        return token;
    }

    /**
     * A finished order; it is logged with the screen it was seen on.
     */
    public static void onOrderResult(Activity activity, String orderId) {
        Log.i(TAG, "order " + orderId + " finished on " + (activity == null ? "" : activity.getClass().getSimpleName()));
    }

    /**
     * Share results are handed to the share service (a stand-in that answers cancelled), which is
     * always there.
     */
    public static boolean shouldHandleShare() {
        return true;
    }
}
