package com.ixtetro.icontrol.util;

import android.os.Build;

/**
 * Facts about the phone.
 */
public class DeviceInfo {

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }
}
