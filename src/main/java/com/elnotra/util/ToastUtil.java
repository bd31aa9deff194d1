package com.elnotra.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a text as a Toast, short unless a duration is given.
 */
public class ToastUtil {

    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * duration is Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1).
     */
    public static void show(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    public static void showToast(Context context, String text) {
        show(context, text);
    }

    public static void showWithDuration(Context context, String text, int duration) {
        show(context, text, duration);
    }
}
