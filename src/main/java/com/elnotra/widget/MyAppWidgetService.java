package com.elnotra.widget;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Loads the widget remotes and draws the home-screen widgets with them, then stops.
 */
public class MyAppWidgetService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        WidgetSendHelper.getInstance().initWidgetRemotes();
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
