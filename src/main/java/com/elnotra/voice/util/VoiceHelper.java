package com.elnotra.voice.util;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;

/**
 * Applies the screen orientation chosen for the remote screens (an ActivityInfo.SCREEN_ORIENTATION_*
 * value, see ScreenUtil) to a screen when it opens, when the IR device changes and when the voice
 * remote is found. Values that aren't orientations leave the screen as it is.
 */
public class VoiceHelper {

    public static int dip2px(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static void init(Activity activity, int orientation) {
        applyOrientation(activity, orientation);
    }

    public static void update(Activity activity, int orientation) {
        applyOrientation(activity, orientation);
    }

    public static void updateOrientation(Activity activity, int orientation) {
        applyOrientation(activity, orientation);
    }

    public static void playForScreen(Activity activity, int orientation) {
        applyOrientation(activity, orientation);
    }

    public static void playVoice(Activity activity, int orientation) {
        applyOrientation(activity, orientation);
    }

    public static void showVoiceTip(Activity activity, int orientation) {
        applyOrientation(activity, orientation);
    }

    private static void applyOrientation(Activity activity, int orientation) {
        if (activity == null || activity.isFinishing() || orientation < -1 || orientation > 14) {
            return;
        }
        if (activity.getRequestedOrientation() != orientation) {
            activity.setRequestedOrientation(orientation);
        }
    }
}
