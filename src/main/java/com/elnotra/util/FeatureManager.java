package com.elnotra.util;

import com.elnotra.app.IControlApplication;

/**
 * Whether screen updates that come in from background loads should be skipped.
 */
public class FeatureManager {

    /**
     * True while the app is in the background: nothing on screen to update.
     */
    public static boolean shouldSkip() {
        return !IControlApplication.isInForeground();
    }
}
