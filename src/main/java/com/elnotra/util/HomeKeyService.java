/*
 * Registers a receiver for the system's close-system-dialogs broadcast when the service is
 * created, and unregisters it when the service is destroyed, so keys are watched only while the
 * service runs. The broadcast's "reason" extra tells which key closed the dialogs. Only the Home
 * and recent-apps reasons pause RemoteTaskManager's tasks.
 */
package com.elnotra.util;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.elnotra.task.RemoteTaskManager;
import com.ixtetro.icontrol.util.Logger;

/**
 * Watches the Home and recent-apps keys while the main screen runs: the remote tab's timed tasks
 * are paused when the user leaves with them (the main screen resumes them in onResume).
 */
public class HomeKeyService extends Service {

    private static final String TAG = "HomeKeyService";

    private static final String KEY_REASON = "reason";
    private static final String REASON_HOME_KEY = "homekey";
    private static final String REASON_RECENT_APPS = "recentapps";

    private final BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra(KEY_REASON);
            // Other reasons for closing system dialogs leave the tasks running.
            if (REASON_HOME_KEY.equals(reason) || REASON_RECENT_APPS.equals(reason)) {
                Logger.d(TAG, "onReceive......" + reason);
                RemoteTaskManager.getInstance().setPaused(true);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // No binding is offered, so the service runs only when started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // From API 33 an export flag can be passed; RECEIVER_EXPORTED lets a broadcast from
        // outside the app, here the system's, reach the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(homeKeyReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(homeKeyReceiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(homeKeyReceiver);
        super.onDestroy();
    }
}
