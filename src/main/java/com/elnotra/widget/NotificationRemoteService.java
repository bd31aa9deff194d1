/*
 * Each start command first sends a key if the intent asks for one, then rebuilds and reposts the
 * whole notification under one fixed id, so a key tap also refreshes the remote name, background
 * and app buttons. The key buttons hold PendingIntents that start this service again, with the key
 * type as request code; app buttons use request codes 100 and up by slot. START_STICKY means a
 * restart by the system arrives with a null intent, which only redraws the notification.
 */
package com.elnotra.widget;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import com.elnotra.util.IrSender;
import com.elnotra.util.PendingIntentFlags;
import com.elnotra.util.RemoteManager;
import com.elnotra.util.VariableManager;
import com.ixtetro.bluetooth.entity.BluetoothAppInfo;
import com.ixtetro.bluetooth.utils.BluetoothAppSelection;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.WelcomeActivity;
import com.ixtetro.icontrol.util.Logger;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.RemoteKey;

import java.util.List;

/**
 * The remote in the notification bar: an ongoing notification with the current remote's name and
 * its power and volume keys. A tap on a key comes back here (ACTION_SEND_KEY with the key type)
 * and is sent through IrSender; a tap elsewhere opens the app. Beside the keys, one button for each
 * quick-launch app chosen (SelectAppDirectActivity) opens that app, and the background follows the
 * notification-bar setting (auto, white, black). Stopping the service removes the notification.
 */
public class NotificationRemoteService extends Service {

    private static final String TAG = "NotificationRemoteService";

    public static final String ACTION_SEND_KEY = "com.elnotra.widget.action.NOTIFY_SEND_KEY";
    public static final String EXTRA_KEY_TYPE = "notify_key_type";

    private static final String CHANNEL_ID = "notification_remote";
    /**
     * One fixed id, so each notify replaces the same notification and onDestroy can cancel it.
     */
    private static final int NOTIFICATION_ID = 3101;

    /**
     * Key type codes compared with RemoteKey.getType() on the current remote; each one is also the
     * request code of its button's PendingIntent.
     */
    private static final int KEY_POWER = 800;
    private static final int KEY_VOL_UP = 809;
    private static final int KEY_VOL_DOWN = 810;

    /**
     * Four slots: launchable apps beyond the fourth are not shown.
     */
    private static final int[] APP_BUTTONS = new int[]{R.id.btn_notify_app_1, R.id.btn_notify_app_2,
            R.id.btn_notify_app_3, R.id.btn_notify_app_4};

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent (sticky restart) or any other action only redraws.
        if (intent != null && ACTION_SEND_KEY.equals(intent.getAction())) {
            // A missing extra gives 0, which sends something only if the remote has a key of type
            // 0.
            sendKey(intent.getIntExtra(EXTRA_KEY_TYPE, 0));
        }
        showNotification();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(NOTIFICATION_ID);
        }
    }

    /**
     * The first key of the type on the current remote; a remote without it sends nothing.
     */
    private void sendKey(int keyType) {
        Remote remote = RemoteManager.getInstance().getCurrentRemote();
        if (remote == null || remote.getKeys() == null) {
            return;
        }
        for (RemoteKey key : remote.getKeys()) {
            // Null keys are skipped, and only the first matching key is sent.
            if (key != null && key.getType() == keyType) {
                Logger.d(TAG, "sendKey......remote = " + remote.getId() + ", key = " + keyType);
                IrSender.getInstance().send(remote, key);
                return;
            }
        }
    }

    private void showNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        // Channels exist only from API 26; calling this again with the same id does not add a
        // second channel. Low importance keeps the ongoing notification silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.notify_remote_channel), NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(channel);
        }
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.notification_remote);
        Remote remote = RemoteManager.getInstance().getCurrentRemote();
        // Without a name, the layout's own text stays.
        if (remote != null && remote.getName() != null) {
            views.setTextViewText(R.id.txtview_notify_remote_name, remote.getName());
        }
        views.setOnClickPendingIntent(R.id.btn_notify_power, keyIntent(KEY_POWER));
        views.setOnClickPendingIntent(R.id.btn_notify_vol_up, keyIntent(KEY_VOL_UP));
        views.setOnClickPendingIntent(R.id.btn_notify_vol_down, keyIntent(KEY_VOL_DOWN));
        // 0 leaves the system's own background.
        int noticeBg = VariableManager.getInstance().getNoticeBg();
        // Any value other than 1 or 2 is handled like 0.
        if (noticeBg == 1) {
            views.setInt(R.id.layout_notify_remote, "setBackgroundColor", Color.WHITE);
        } else if (noticeBg == 2) {
            views.setInt(R.id.layout_notify_remote, "setBackgroundColor", Color.BLACK);
        }
        showApps(views);

        Intent open = new Intent(this, WelcomeActivity.class);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From API 26 a notification must name its channel, so the channel constructor is used
        // there.
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(this, CHANNEL_ID) : new Notification.Builder(this);
        builder.setSmallIcon(R.drawable.logo_135)
                .setContent(views)
                .setOngoing(true)
                .setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntentFlags.DEFAULT_FLAGS));
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * The chosen apps that can still be launched, in their order; unused buttons are hidden.
     */
    private void showApps(RemoteViews views) {
        List<BluetoothAppInfo> apps = BluetoothAppSelection.getSelectedApps();
        PackageManager pm = getPackageManager();
        int shown = 0;
        if (apps != null) {
            for (BluetoothAppInfo app : apps) {
                // A null package name counts as not launchable.
                Intent launch = app.getPackageName() == null ? null : pm.getLaunchIntentForPackage(app.getPackageName());
                // An app that cannot be launched uses no slot, and once all four are filled the
                // rest are skipped. For example, with apps [A not installed, B, C], B takes slot
                // 0, C takes slot 1, and slots 2 and 3 are hidden below.
                if (shown >= APP_BUTTONS.length || launch == null) {
                    continue;
                }
                // Falls back to the package name when the label cannot be looked up.
                CharSequence label = app.getPackageName();
                try {
                    label = pm.getApplicationLabel(pm.getApplicationInfo(app.getPackageName(), 0));
                } catch (PackageManager.NameNotFoundException e) {
                    Logger.e(TAG, "showApps......" + e.getMessage());
                }
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                views.setTextViewText(APP_BUTTONS[shown], label);
                views.setViewVisibility(APP_BUTTONS[shown], View.VISIBLE);
                // Request codes 100 to 103 keep the slots' PendingIntents apart from each other
                // and from the key codes 800 to 810.
                views.setOnClickPendingIntent(APP_BUTTONS[shown], PendingIntent.getActivity(this, 100 + shown, launch, PendingIntentFlags.DEFAULT_FLAGS));
                shown++;
            }
        }
        // Hides every slot left unfilled, including all four when there are no apps.
        for (; shown < APP_BUTTONS.length; shown++) {
            views.setViewVisibility(APP_BUTTONS[shown], View.GONE);
        }
    }

    private PendingIntent keyIntent(int keyType) {
        Intent intent = new Intent(this, NotificationRemoteService.class);
        intent.setAction(ACTION_SEND_KEY);
        intent.putExtra(EXTRA_KEY_TYPE, keyType);
        // PendingIntent matching ignores extras, so without a different request code per key, the
        // three buttons would share one PendingIntent and send the same key type.
        return PendingIntent.getService(this, keyType, intent, PendingIntentFlags.DEFAULT_FLAGS);
    }
}
