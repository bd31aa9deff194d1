package com.elnotra.widget;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Receives the taps on the home-screen widgets: the intent names the widget remote
 * (ConstantsWidget.REMOTE_ID) and, for a key, its type (EXTRA_KEY_TYPE); the key is sent through
 * WidgetSendHelper. A tap without a key type opens the remote in the app.
 */
public class AppWidgetForTvService extends Service {

    public static final String EXTRA_KEY_TYPE = "widget_key_type";
    public static final String EXTRA_DISPLAY_TEXT = "widget_display_text";
    public static final String EXTRA_SELECTED_TAB = "widget_selected_tab";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getStringExtra(ConstantsWidget.REMOTE_ID) != null) {
            String remoteId = intent.getStringExtra(ConstantsWidget.REMOTE_ID);
            int keyType = intent.getIntExtra(EXTRA_KEY_TYPE, 0);
            if (keyType != 0) {
                WidgetSendHelper.getInstance().send(remoteId, keyType, intent.getStringExtra(EXTRA_DISPLAY_TEXT), intent);
            } else {
                WidgetSendHelper.getInstance().initWidgetRemote2(remoteId);
                Intent open = getPackageManager().getLaunchIntentForPackage(getPackageName());
                if (open != null) {
                    open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(open);
                }
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
