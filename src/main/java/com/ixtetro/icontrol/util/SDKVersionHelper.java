package com.ixtetro.icontrol.util;

import android.os.Build;

/**
 * The Android API level of the phone.
 */
public class SDKVersionHelper {

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }
}
