package com.elnotra.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.widget.RemoteViews;

import com.elnotra.db.DbManager;
import com.elnotra.util.PendingIntentFlags;
import com.elnotra.util.UserDataManager;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.util.Logger;
import com.ixtetro.remote.entity.AirState;

import java.util.List;

/**
 * Draws the home-screen remote widgets (Provider): each widget shows one widget remote in the
 * layout WidgetRemotes chose for it; a tap is sent to AppWidgetForTvService with the remote's id,
 * and a key's tap with the key's type as well.
 * The widgets are filled with the widget remotes in order; widgets beyond them show the "add"
 * layout.
 */
class WidgetUpdater {

    private static final String TAG = "WidgetUpdater";

    private static WidgetUpdater instance;

    private final SparseArray<String> widgetRemotes = new SparseArray<>();

    static synchronized WidgetUpdater getInstance() {
        if (instance == null) {
            instance = new WidgetUpdater();
        }
        return instance;
    }

    private static int[] widgetIds(Context context) {
        return AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, Provider.class));
    }

    void updateWidgets(Context context, List<WidgetRemoteItem> items) {
        int[] ids = widgetIds(context);
        Logger.d(TAG, "updateWidgets......widgets = " + ids.length + ", remotes = " + (items == null ? 0 : items.size()));
        widgetRemotes.clear();
        for (int i = 0; i < ids.length; i++) {
            WidgetRemoteItem item = items != null && i < items.size() ? items.get(i) : null;
            if (item != null) {
                widgetRemotes.put(ids[i], item.getRemoteId());
            }
            AppWidgetManager.getInstance(context).updateAppWidget(ids[i], buildViews(context, item, 0));
        }
    }

    /**
     * Redraws the widgets that show the item's remote; selectedTab is the app's tab at the time.
     */
    void updateWidget(Context context, WidgetRemoteItem item, int selectedTab) {
        if (item == null) {
            return;
        }
        RemoteViews views = buildViews(context, item, selectedTab);
        if (widgetRemotes.size() == 0) {
            // Not drawn by updateWidgets in this process yet: the widgets hold the widget remotes
            // in the same order.
            List<WidgetRemoteItem> items = WidgetRemotes.buildRemoteItems(DbManager.getInstance().getRemotes(UserDataManager.getInstance().getWidgetRemoteIds()), context);
            int[] ids = widgetIds(context);
            for (int i = 0; i < ids.length && i < items.size(); i++) {
                widgetRemotes.put(ids[i], items.get(i).getRemoteId());
            }
        }
        for (int id : widgetIds(context)) {
            if (item.getRemoteId().equals(widgetRemotes.get(id))) {
                AppWidgetManager.getInstance(context).updateAppWidget(id, views);
            }
        }
    }

    /**
     * After an air conditioner key was sent from a widget: the widget of that remote is drawn
     * again. Its layout has no view for the state, which is only logged.
     */
    void updateAirWidget(Context context, Intent intent, int keyType, AirState state) {
        String remoteId = intent.getStringExtra(ConstantsWidget.REMOTE_ID);
        Logger.d(TAG, "updateAirWidget......remote_id = " + remoteId + ", key = " + keyType + ", state = " + state);
        if (remoteId == null) {
            return;
        }
        WidgetRemoteItem item = new WidgetRemoteItem(intent.getStringExtra(AppWidgetForTvService.EXTRA_DISPLAY_TEXT), remoteId, R.layout.widget_airconditioner);
        updateWidget(context, item, 0);
    }

    private static RemoteViews buildViews(Context context, WidgetRemoteItem item, int selectedTab) {
        int layout = item == null || item.getLayoutRes() == 0 ? R.layout.widget_add : item.getLayoutRes();
        RemoteViews views = new RemoteViews(context.getPackageName(), layout);
        if (item != null) {
            Intent intent = new Intent(context, AppWidgetForTvService.class);
            intent.putExtra(ConstantsWidget.REMOTE_ID, item.getRemoteId());
            intent.putExtra(AppWidgetForTvService.EXTRA_DISPLAY_TEXT, item.getDisplayName());
            intent.putExtra(AppWidgetForTvService.EXTRA_SELECTED_TAB, selectedTab);
            views.setOnClickPendingIntent(R.id.widget_root, PendingIntent.getService(context, item.getRemoteId().hashCode(), intent, PendingIntentFlags.DEFAULT_FLAGS));
            // Each key of the layout sends its key type; layouts without a key ignore its id.
            for (int[] key : KEYS) {
                Intent keyIntent = new Intent(intent).putExtra(AppWidgetForTvService.EXTRA_KEY_TYPE, key[1]);
                views.setOnClickPendingIntent(key[0], PendingIntent.getService(context, item.getRemoteId().hashCode() * 31 + key[1], keyIntent, PendingIntentFlags.DEFAULT_FLAGS));
            }
        }
        return views;
    }

    /**
     * The widget layouts' key views and the key types they send.
     */
    private static final int[][] KEYS = {
            {R.id.widget_key_power, 800}, {R.id.widget_key_vol_up, 809}, {R.id.widget_key_vol_down, 810},
            {R.id.widget_key_ch_up, 807}, {R.id.widget_key_ch_down, 808}, {R.id.widget_key_mute, 804},
            {R.id.widget_key_mode, 832}, {R.id.widget_key_temp_up, 811}, {R.id.widget_key_temp_down, 812},
            {R.id.widget_key_wind_amount, 833}, {R.id.widget_key_oscillate, 836}, {R.id.widget_key_wind_speed, 838},
            {R.id.widget_key_shutter, 852}};

    /**
     * The home-screen remote widget: a new or resized widget asks MyAppWidgetService to load the
     * widget remotes and draw them.
     */
    public static class Provider extends AppWidgetProvider {

        @Override
        public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
            context.startService(new Intent(context, MyAppWidgetService.class));
        }
    }
}
