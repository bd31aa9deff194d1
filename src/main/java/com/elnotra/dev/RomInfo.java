package com.elnotra.dev;

import android.os.Build;

/**
 * Describes the system build the app runs on, so a driver choice can be tied to it.
 */
public class RomInfo {

    /**
     * Maker, model and build display id joined by "_", e.g. "samsung_SM-G9500_R16NW". Any change of
     * ROM gives a different string.
     */
    public static String getRom() {
        return Build.MANUFACTURER + "_" + Build.MODEL + "_" + Build.DISPLAY;
    }
}
