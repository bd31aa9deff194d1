package com.ixtetro.icontrol.util;

import android.content.Context;

/**
 * Whether another app (a video app for the demo ...) is installed.
 */
public class PackageUtil {

    public static boolean isAppInstalled(Context context, String packageName) {
        return AppUtil.isAppInstalled(context, packageName);
    }
}
