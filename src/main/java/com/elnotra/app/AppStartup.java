package com.elnotra.app;

import android.content.Intent;
import android.os.Bundle;

import com.elnotra.dev.DeviceManager;
import com.elnotra.util.ShortcutUtil;
import com.ixtetro.smartscene.shortcut.StartSmartSceneIntentService;

/**
 * The work done on the welcome screen before the main screen may open: the IR device is chosen
 * (DeviceManager) on a background thread. isLaunchReady is true once that is done.
 */
public class AppStartup {

    private static volatile boolean launchReady;
    private static boolean started;

    /**
     * Starts the preparation once; extras are the launch intent's: a home-screen scene shortcut's
     * scene id runs that scene, each time.
     */
    public static synchronized void prepareLaunch(Bundle extras) {
        if (extras != null && extras.containsKey(ShortcutUtil.EXTRA_SCENE_ID)) {
            Intent run = new Intent(IControlApplication.getAppContext(), StartSmartSceneIntentService.class);
            run.putExtra(StartSmartSceneIntentService.EXTRA_SCENE_ID, extras.getInt(ShortcutUtil.EXTRA_SCENE_ID));
            IControlApplication.getAppContext().startService(run);
        }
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
