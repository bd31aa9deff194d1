/*
 * Sends infrared key presses for home-screen widget remotes and keeps the cached remote data those
 * sends need. A lazily created singleton holds the widget remotes, loaded from the database by the
 * ids kept in user data, plus the one remote currently selected. send picks the selected remote,
 * finds the key by type and hands it to IrSender. While the device is disconnected, send stores
 * the request and asks for a connection; a local broadcast receiver replays it on the green-light
 * action. The same receiver refreshes a widget when an air-conditioner state broadcast names the
 * selected remote.
 */
package com.elnotra.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elnotra.app.IControlApplication;
import com.elnotra.db.DbManager;
import com.elnotra.dev.DeviceManager;
import com.elnotra.dev.DeviceMode;
import com.elnotra.util.AppStateUtil;
import com.elnotra.util.IrSender;
import com.elnotra.util.LayoutUtils;
import com.elnotra.util.RemoteManager;
import com.elnotra.util.UserDataManager;
import com.ixtetro.icontrol.util.Logger;
import com.ixtetro.icontrol.util.SystemUtils;
import com.ixtetro.remote.entity.AirState;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.RemoteKey;
import com.ixtetro.remote.entity.Scene;

import java.util.List;

public class WidgetSendHelper implements SendHelper {
    private final static String REFRESH_LOG_TAG = "WidgetSendHeplerImp_resh";
    private static final String LOG_TAG = "WidgetSendHeplerImp";
    /**
     * Request saved by send while disconnected. A null id or key type 0 means nothing is pending,
     * and send clears these three fields after every attempt that passes the connection check.
     */
    private String pendingRemoteId;
    private int pendingKeyType;
    private String pendingDisplayText;
    /**
     * Overwritten on every send call that passes the null checks; it is not cleared together with
     * the other pending fields.
     */
    private Intent pendingIntent;
    /**
     * Application context taken at construction; used for broadcasts, key feedback and widget
     * updates.
     */
    private Context context;
    /**
     * Remotes for the widget ids held in user data; null until loaded and again after clearCache.
     */
    private List<Remote> widgetRemotes;
    /**
     * Remote that send targets; initWidgetRemote2 replaces it when a different id arrives.
     */
    private Remote widgetRemote;

    /**
     * Created on the first getInstance call; the static field then keeps that one instance.
     */
    private static WidgetSendHelper instance;
    private BroadcastReceiver remoteReceiver;
    /**
     * Because the receiver is registered here, it is active as soon as the singleton exists.
     */
    private WidgetSendHelper() {
        this.context = IControlApplication.getAppContext();
        registerReceiver2();
    }

    private void unregisterReceiver2() {
        if (context != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(remoteReceiver);
        }
    }
    public static WidgetSendHelper getInstance(){
        if (instance == null) {
            instance = new WidgetSendHelper();
        }
        return instance;
    }

    private void registerReceiver2() {
        remoteReceiver  = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The green-light action sets the device mode to control. If a request is pending,
                // meaning a non-null id and a non-zero key type, it is sent again with the saved
                // values.
                if ("intent_action_green_light".equals(intent.getAction())) {
                    Logger.info(LOG_TAG, "initBraodcasetReceiver...............INTENT_ACTION_GREEN_LIGHT 设备连接上...设置发送模式");
                    DeviceManager.getInstance().setMode(DeviceMode.control, false);
                    Logger.debug(LOG_TAG, "initBraodcasetReceiver...............pre_send_remote_id = " + pendingRemoteId + ",pre_send_keytype = " + pendingKeyType + ",pre_send_displaytext = " + pendingDisplayText);
                    if (pendingRemoteId != null && pendingKeyType != 0) {
                        Logger.error(LOG_TAG, "initBraodcasetReceiver.............设备连接成功，尝试重新发送信号");
                        // If the device is connected by now, send clears the pending fields so the
                        // request is not repeated; if not, send stores them again.
                        send(pendingRemoteId, pendingKeyType, pendingDisplayText, pendingIntent);
                    }
                } else if ("action_air_remote_state_refrash_screen".equals(intent.getAction())) {

                    String remoteId = intent.getStringExtra("REMOTE_ID");

                    // Reacts only when the broadcast's REMOTE_ID equals the id of the currently
                    // selected remote.
                    if (remoteId != null && widgetRemote != null && remoteId.equals(widgetRemote.getId())) {
                        Logger.info(LOG_TAG, "状态改变的空调");
                        Logger.debug(LOG_TAG, "getIxtetroApp_or" + IControlApplication.isInForeground() + "," + IControlApplication.getSelectedTab() + "," + IControlApplication.getProcessNameCache());

                        // Requires the app in the foreground, a selected tab other than 0 and a
                        // non-null cached process name. That cached name is then used as the
                        // remote id to look up.
                        if (IControlApplication.isInForeground() && IControlApplication.getSelectedTab() != 0 && IControlApplication.getProcessNameCache() != null) {
                            Logger.debug(LOG_TAG, "getIxtetroApp_or_one" + IControlApplication.isInForeground() + "," + IControlApplication.getSelectedTab() + "," + IControlApplication.getProcessNameCache());
                            // When widgetRemotes is null this builds an empty list, so the lookup
                            // yields a null item.
                            List<WidgetRemoteItem> remoteItems = WidgetRemotes.buildRemoteItems(widgetRemotes, WidgetSendHelper.this.context);
                            WidgetRemoteItem item = WidgetRemotes.findByRemoteId(remoteItems, IControlApplication.getProcessNameCache());
                            WidgetUpdater.getInstance().updateWidget(WidgetSendHelper.this.context, item, IControlApplication.getSelectedTab());
                            Logger.debug(LOG_TAG, "getIxtetroApp_or_two" + IControlApplication.isInForeground() + "," + IControlApplication.getSelectedTab() + "," + IControlApplication.getProcessNameCache());
                        }
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("intent_action_green_light");
        filter.addAction("action_air_remote_state_refrash_screen");

        // Registered through the application context; unregisterReceiver2 is the one place it is
        // removed.
        LocalBroadcastManager.getInstance(IControlApplication.getAppContext()).registerReceiver(remoteReceiver, filter);
    }

    /**
     * Searches every scene's remotes and returns a clone of the first id match. It queries the
     * database only when no scene holds the id, so the result can still be null.
     */
    private Remote findRemote(String remoteId) {
        Logger.debug(LOG_TAG, "send.................remote_id = " + remoteId);


        Remote mUsingRemote = null;

        RemoteManager remoteManager = RemoteManager.getInstance();

        if (remoteManager.getScenes() != null) {
            for (Scene scene : remoteManager.getScenes()) {
                if (scene == null || scene.getRemotes() == null)
                    continue;

                for (Remote remote : scene.getRemotes()) {
                    if (remote == null || remote.getId() == null)
                        continue;

                    if (remote.getId().equals(remoteId)) {
                        return remote.clone();
                    }
                }
            }
        }

        if (mUsingRemote == null) {
            mUsingRemote = DbManager.getInstance().getRemote(remoteId);
        }

        return mUsingRemote;
    }
    /**
     * Leaves widgetRemotes unchanged when user data has no id list, so a null cache stays null and
     * later callers try loading again.
     */
    private void loadWidgetRemotes() {
        UserDataManager userDataManager = UserDataManager.getInstance();
        List<String> ids = userDataManager.getWidgetRemoteIds();
        Log.e("123456","widget ids:" + ids);
        if (ids==null)
            return;
        this.widgetRemotes = DbManager.getInstance().getRemotes(ids);
    }

    /**
     * Returns at once on a null id or intent. While disconnected, it stores the request, opens the
     * device if it is not open and requests a connection, then relies on the green-light broadcast
     * to call send again.
     */
    @Override
    public void send(String remoteId, int keyType, String displayText, Intent intent) {
        Logger.debug(LOG_TAG, "send..............remote_id:" + remoteId + ",intent = " + intent);
        if (remoteId == null || intent == null)
            return;
        this.pendingIntent = intent;
        if (!DeviceManager.getInstance().isConnected()) {
            Logger.warn(LOG_TAG, "send1............ DeviceManager.device_connected = " + DeviceManager.getInstance().isConnected());

            this.pendingKeyType = keyType;
            this.pendingRemoteId = remoteId;
            this.pendingDisplayText = displayText;


            IrSender.getInstance();
            if (!DeviceManager.getInstance().isOpened()) {
                DeviceManager.getInstance().open();
            }
            DeviceManager.getInstance().requestConnect(WidgetSendHelper.class);

            return;
        }
        Logger.info(LOG_TAG, "send2...........DeviceManager.device_connected= " + DeviceManager.getInstance().isConnected());
        // When the id differs from the current selection, app data is reloaded if it is not yet
        // loaded or is marked dirty, and then the selection is rebuilt for this id.
        if (widgetRemote == null || widgetRemote.getId() == null || !widgetRemote.getId().equals(remoteId)) {
            if (!IControlApplication.getApp().isDataLoaded() || IControlApplication.getApp().isDataDirty()) {
                IControlApplication.getApp().reloadData();
            }
            initWidgetRemote2(remoteId);
        }
        Logger.debug(LOG_TAG, "send.................remote_id = " + remoteId + ",keyType = " + keyType + ",displayText = " + displayText+"mWidgetRemote="+widgetRemote);
        // Nothing is sent when the lookup failed or the remote has no keys; the pending fields are
        // still cleared below.
        if (widgetRemote != null && remoteId.equals(widgetRemote.getId()) && widgetRemote.getKeys() != null) {
            boolean sendValid = false;
            Logger.verbose(LOG_TAG, "send...............寻找对应按键发送信号....");

            // Feedback plays once, before the key search, even if no key ends up matching.
            if (UserDataManager.getInstance().isKeyFeedbackEnabled()) {
                SystemUtils.playKeyFeedback(context);
            }
            // Only the first key that qualifies is sent; the break after a send ends the loop.
            for (RemoteKey key : widgetRemote.getKeys()) {
                if (key == null || key.getType() != keyType)
                    continue;
                //如果找到对应类型的key

                Logger.debug(LOG_TAG, "send...............找到对应按键类型的 key = " + key);

                // Types 815, 816 and -100 to -90 are matched by name too. If either the display
                // text or the key name is non-blank, both must be equal, or the loop moves to the
                // next key of that type. Example: text "Mute" against key name "Power" is skipped,
                // while both blank sends.
                switch (key.getType()) {
                    case 815:
                    case 816:
                    case -100:
                    case -99:
                    case -98:
                    case -97:
                    case -96:
                    case -95:
                    case -94:
                    case -93:
                    case -92:
                    case -91:
                    case -90: {

                        if ((displayText != null && !displayText.trim().equals("")) || (key.getName() != null && !key.getName().trim().equals(""))) {
                            //如果按键是有效按键（名称非空），则发送信号
                            if (displayText == null || key.getName() == null || !displayText.equals(key.getName())) {
                                Logger.warn(LOG_TAG, "send.......!!!!!!!!!!......此按键为自定义键，文字未匹配");
                                continue;
                            }
                            IrSender.getInstance().send(widgetRemote, key);
                            Logger.info(LOG_TAG, "send.......#############.......此按键为自定义键，且文字匹配");

                        } else {
                            //如果按键是自定义键，且未设置按键文字，则发送信号
                            IrSender.getInstance().send(widgetRemote, key);
                            Logger.info(LOG_TAG, "send.........@@@@@@@@@@@@@@.....此按键为自定义键，且文字为 空");
                        }
                        break;
                    }

                    default: {
                        //非自定义键，直接发送
                        Logger.info(LOG_TAG, "send.......#############......普通按键");
                        IrSender.getInstance().send(widgetRemote, key);
                    }
                }
                // Reached only after a send; the continue for an unmatched name skips it.
                sendValid = true;
                break;

            }
            // After a send to an air-conditioner remote, state is refreshed, the air widget is
            // updated and the id is broadcast so the receiver above can refresh its widget. The
            // broadcast id comes from the caller's intent extras under ConstantsWidget.REMOTE_ID,
            // not from widgetRemote.
            if (sendValid && isAirConditionerRemote(widgetRemote)) {
                // 空调多加一个刷新
                RemoteManager.getInstance().refreshState();
                WidgetUpdater.getInstance().updateAirWidget(context, intent, keyType, getRemoteState());

                Intent sendIntent = new Intent("action_air_remote_state_refrash_screen");
                sendIntent.putExtra("REMOTE_ID", intent.getExtras().getString(ConstantsWidget.REMOTE_ID));
                LocalBroadcastManager.getInstance(context).sendBroadcast(sendIntent);

            }

        }
        // Cleared after any attempt that passed the connection check, whether or not a key was
        // sent.
        pendingKeyType = 0;
        pendingRemoteId = null;
        pendingDisplayText = null;
    }
    /**
     * Does nothing for a null id or when the id already matches the selection. Otherwise it clears
     * the selection, loads widgetRemotes if needed and selects by id. It then loads keys from the
     * database when the remote has none, and calls getAirState for remotes with air state.
     */
    @Override
    public void initWidgetRemote2(String remoteId) {
        Logger.debug(LOG_TAG, "initWidgetRemote.............");
        if (remoteId != null && (widgetRemote == null || !remoteId.equals(widgetRemote.getId()))) {
            //如果要用的遥控器更换了
            widgetRemote = null;
            if (widgetRemotes == null) {
                loadWidgetRemotes();
            }
            Logger.debug(LOG_TAG, "initWidgetRemote.............mWidgetRemotes.size = " + (widgetRemotes == null ? "Null" : widgetRemotes.size()));
            if (widgetRemotes != null) {
                for (Remote remote : widgetRemotes) {
                    if (remote == null) {
                        continue;
                    }
                    // There is no break, so if several remotes share the id, the last one wins.
                    if (remoteId.equals(remote.getId())) {
                        widgetRemote = remote;
                    }
                }
            }
            if (widgetRemote != null && (widgetRemote.getKeys() == null || widgetRemote.getKeys().size() == 0)) {
                DbManager.getInstance().loadRemoteKeys(widgetRemote);
            }
            Logger.debug(LOG_TAG, "initWidgetRemote().................remote_id = " + remoteId + ",mUsingWidgetRemote=" + widgetRemote);
            if (widgetRemote != null) {
                if (RemoteManager.getInstance().hasAirState(widgetRemote)) {
                    Logger.info(LOG_TAG, "initWidgetRemote...............是空调,初始化其工作状态");
                    RemoteManager.getInstance().getAirState(widgetRemote);
                } else {
                    Logger.warn(LOG_TAG, "initWidgetRemote...............非空调");
                    Logger.warn(LOG_TAG, "initWidgetRemote...............Machine = " + widgetRemote.getBrand());
                    Logger.warn(LOG_TAG, "initWidgetRemote...............Model = " + widgetRemote.getModel());
                }
            } else {
                Logger.error(LOG_TAG, "initWidgetRemote...............mUsingWidgetRemote = null");
            }
        }
    }
    /**
     * Drops both caches and reloads from the user-data ids. It then pushes freshly built entries
     * to the widgets, updates the app state and syncs widget data, in that order.
     */
    @Override
    public void initWidgetRemotes() {
        clearCache();
        loadWidgetRemotes();
        Logger.debug(LOG_TAG, "initWidgetRemotes.......mWidgetRemotes.size = " + (widgetRemotes == null ? 0 : widgetRemotes.size()));
        WidgetUpdater.getInstance().updateWidgets(context, WidgetRemotes.buildRemoteItems(widgetRemotes, context));
        AppStateUtil.update(context);
        UserDataManager.getInstance().syncWidgets();
    }

    /**
     * Unregisters the receiver when the instance is finalized.
     */
    @Override
    protected void finalize() throws Throwable {
        unregisterReceiver2();
        super.finalize();
    }

    /**
     * Makes the next initWidgetRemote2 or getWidgetRemoteList call reload from the database.
     */
    public void clearCache() {
        this.widgetRemotes = null;
        this.widgetRemote = null;
    }

    /**
     * Returns the selection after switching to remoteId, or null if no widget remote has that id.
     * With a null id, the earlier selection is returned unchanged.
     */
    public Remote selectRemote(String remoteId) {
        initWidgetRemote2(remoteId);
        return widgetRemote;
    }

    public Remote getWidgetRemote(){
        return widgetRemote;
    }

    /**
     * Passes the current selection as it is, null included, to RemoteManager.
     */
    public AirState getRemoteState() {
        return RemoteManager.getInstance().getAirState(widgetRemote);
    }
    /**
     * Loads lazily, and can still return null when user data has no widget ids.
     */
    public List<Remote> getWidgetRemoteList() {
        if (widgetRemotes == null)
            loadWidgetRemotes();
        return widgetRemotes;
    }
    /**
     * True only for type 7 with a model and a layout id equal to the camera layout id; the early
     * return has already ensured the type check below.
     */
    public boolean isCamRemote(Remote remote) {
        Logger.debug(LOG_TAG, "isCamRemote");
        boolean mIsCameraRemote = false;
        if(remote==null || remote.getType() != 7 || remote.getModel() == null) {
            Logger.debug(LOG_TAG, "isCamRemotefalse");
            return false;
        }

        if (remote.getType() == 7 &&
                remote.getLayout_id() == LayoutUtils.LayoutCounter.CAMERA.getLayoutId()) {
            //是摄像头遥控器
            mIsCameraRemote = true;
            Logger.debug(LOG_TAG, "isCamRemotetrue");
        }

        return mIsCameraRemote;
    }

    /**
     * Type 2 alone is not enough: the remote also needs a model and air state from RemoteManager.
     */
    public boolean isAirConditionerRemote(Remote remote) {
        if (remote == null) {
            return false;
        }
        return remote.getType() == 2 && remote.getModel() != null &&RemoteManager.getInstance().hasAirState(remote);
    }

    /**
     * True when a type-2 remote with a model has any non-null key whose protocol is above 0.
     */
    public boolean hasProtocolKeys(Remote remote) {
        if (remote == null || remote.getType() != 2 || remote.getModel() == null
                || remote.getKeys() == null)
            return false;

        for (RemoteKey key : remote.getKeys()) {
            if (key == null)
                continue;

            if (key.getProtocol() > 0)
                return true;
        }

        return false;
    }

    /**
     * Reads only the cached widgetRemotes without loading them, so it returns false until some
     * load has run. Inside the first remote with the id, only the first key of the requested type
     * counts. Example: if the first type-5 key has no infrared entries and a later one does, the
     * result is false.
     */
    public boolean isValidKey(String remoteId, int keyType) {
        Logger.debug(LOG_TAG, "isValidKey.........判断指定遥控器的指定按钮是否有效...remote_id = " + remoteId + ",keyType = " + keyType);


        if (remoteId == null) {
            Logger.error(LOG_TAG, "isValidKey.........判断指定遥控器的指定按钮是否有效...remote_id==null||keyType==null");

            return false;
        }


        if (widgetRemotes == null || widgetRemotes.size() == 0) {
            Logger.error(LOG_TAG, "isValidKey.........判断指定遥控器的指定按钮是否有效...mWidgetRemotes==null||mWidgetRemotes.size()==0");
            return false;
        }
        for (Remote remote : widgetRemotes) {
            if (remote == null || !remoteId.equals(remote.getId()))
                continue;
            //找到信号ID对应的遥控器
            if (remote.getKeys() != null) {
                // only the first key of the requested type is checked
                RemoteKey matchedKey = null;
                for (RemoteKey key : remote.getKeys()) {
                    if (key == null || key.getType() != keyType)
                        continue;
                    matchedKey = key;
                    break;
                }
                if (matchedKey != null && matchedKey.getInfrareds() != null && matchedKey.getInfrareds().size() > 0) {

                    Logger.info(LOG_TAG, "isValidKey............包含有效信号");

                    return true;
                }
            }
            // Stops after the first remote with the id, even when that remote has no keys.
            break;

        }
        Logger.error(LOG_TAG, "isValidKey............未找到有效信号");
        return false;
    }

    public void onRemoteChanged(String remoteId) {

    }
}
