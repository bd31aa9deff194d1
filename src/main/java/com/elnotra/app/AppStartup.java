package com.elnotra.app;

import android.os.Bundle;

import com.elnotra.dev.DeviceManager;

/**
 * The work done on the welcome screen before the main screen may open: the IR device is chosen
 * (DeviceManager) on a background thread. isLaunchReady is true once that is done.
 */
public class AppStartup {

    private static volatile boolean launchReady;
    private static boolean started;

    /**
     * Starts the preparation once; extras are the launch intent's (not needed for it).
     */
    public static synchronized void prepareLaunch(Bundle extras) {
        if (started) {
            return;
        }
        started = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                DeviceManager.getInstance();
                launchReady = true;
            }
        }).start();
    }

    public static boolean isLaunchReady() {
        return launchReady;
    }
}
