package com.ixtetro.icontrol.util;

import android.os.Build;

/**
 * The phone as the feedback and statistics records name it: maker and model.
 */
public class DeviceUtil {

    /**
     * For example "samsung SM-G9910".
     */
    public static String getDevice() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
