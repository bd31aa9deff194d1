package com.elnotra.util;

import android.app.PendingIntent;

/**
 * Flags of the app's PendingIntents: a later PendingIntent for the same slot replaces the extras
 * of the earlier one, and none can be changed by whoever fires it.
 */
public class PendingIntentFlags {

    public static final int DEFAULT_FLAGS = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
}
