/*
 * Shows the user's Wi-Fi plugs in an expandable list and keeps their state in step with the
 * server, the plugs themselves and WifiPlugManager. onCreateView registers the fragment on
 * EventBus, builds the adapter and starts a ConnectThread per plug, then loads the plug list from
 * PlugNetworkService. A loaded list is merged with stored plugs, saved to the manager and
 * announced with EVENT_PLUG_LIST_REFRESH, which copies it into the shared plugs list and queries
 * states again. ConnectThread and UpgradeThread report results by posting Event objects (12001,
 * 12002, 12004, 12005), handled on the main thread, where plug fields are copied, loadLatch is
 * counted down and firmware upgrades are started. onDestroyView removes the EventBus registration,
 * the screen receiver and open plug sessions.
 */
package com.elnotra.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.andexert.expandablelayout.library.ExpandableLayoutListView;
import com.elnotra.app.Event;
import com.elnotra.app.IControlApplication;
import com.elnotra.dev.DeviceUtils;
import com.elnotra.entity.CommonDialog;
import com.elnotra.entity.EventWifiplugAddAir;
import com.elnotra.entity.PlugCurrentData;
import com.elnotra.entity.PlugUpgradeInfo;
import com.elnotra.util.PinyinUtil;
import com.elnotra.util.RemoteManager;
import com.elnotra.util.TimeUtils;
import com.elnotra.util.UserDataManager;
import com.elnotra.view.ErrorToaster;
import com.elnotra.view.SimpleWifiPlugAdapter;
import com.elnotra.widget.SocketService;
import com.tiaqiaa.plug.PlugCallbacks;
import com.ixtetro.icontrol.IrDriveSettingActivity;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.SyncStatusBaseFragment;
import com.ixtetro.icontrol.TiQiaLoginActivity;
import com.ixtetro.icontrol.IxtetroSocketSleepActivity;
import com.ixtetro.icontrol.WifiPlugTempActivity;
import com.ixtetro.icontrol.util.Logger;
import com.ixtetro.icontrol.util.SystemUtils;
import com.ixtetro.network.service.PlugNetworkCallbacks;
import com.ixtetro.network.service.PlugNetworkService;
import com.ixtetro.plug.bean.PlugDevice;
import com.ixtetro.plug.bean.PlugDeviceInfo;
import com.ixtetro.plug.bean.PlugInfo;
import com.ixtetro.plug.impl.PlugSession;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.wifi.plug.WifiPlug;
import com.ixtetro.wifi.plug.WifiPlugApi;
import com.ixtetro.wifi.plug.impl.WifiPlugManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WifiPlugFragment extends SyncStatusBaseFragment {

    /**
     * Posted as a bare Integer on EventBus, unlike the Event-object ids handled below;
     * onEventMainThread(Integer) reloads the plug list from WifiPlugManager when it arrives, which
     * the load callback in initContentView triggers after saving.
     */
    public static final int EVENT_PLUG_LIST_REFRESH = 11112012;
    public static final int EVENT_PLUG_SENSOR_REFRESH = 11112013;
    /**
     * Chained from EVENT_PLUG_SENSOR_REFRESH: 11112013 + 1 = 11112014, and the setting update
     * below is 11112015.
     */
    public static final int EVENT_PLUG_NAME_UPDATE = EVENT_PLUG_SENSOR_REFRESH + 1;
    public static final int EVENT_PLUG_SETTING_UPDATE = EVENT_PLUG_NAME_UPDATE + 1;
    public static final int PLUG_TYPE_CODE = 103;
    public static final int MODE_DEFAULT = 0;
    /**
     * Page targets for targetPage: MODE_TEMP_PAGE is 0 + 1001 = 1001 and MODE_SLEEP_PAGE is 1002;
     * the EventWifiplugAddAir handler opens the matching activity.
     */
    public static final int MODE_TEMP_PAGE = MODE_DEFAULT + 1001;
    public static final int MODE_SLEEP_PAGE = MODE_DEFAULT + 1002;
    /**
     * 5 * 1000 = 5000 milliseconds.
     */
    private static final long POLL_INTERVAL_MS = 5 * 1000;
    private static final String TAG = "q";
    /**
     * Static and public, so every fragment instance shares it; it is read only when an
     * EventWifiplugAddAir event asks to change activity, and MODE_DEFAULT opens nothing there.
     */
    public static int targetPage = MODE_DEFAULT;
    private static long lastPollTime;
    List<Remote> remotes = new ArrayList<>();
    /**
     * The adapter is built over this same list object in initViews, so the code changes it in
     * place (clear, addAll, remove) to keep the adapter showing the current plugs.
     */
    List<WifiPlug> plugs = new ArrayList<>();
    /**
     * Created with the no-argument constructor, so it binds to the looper of the thread that
     * constructs the fragment; SensorDataCallback posts sensor results through it to update row
     * views.
     */
    Handler handler = new Handler();
    ExpandableLayoutListView listView;
    RelativeLayout loadingLayout;
    RelativeLayout errorLayout;
    BaseAdapter adapter;
    /**
     * Recreated by each queryPlugStates call with one count per plug; the 12001 and 12002 handlers
     * count it down, and a waiting thread posts event 12003 when it reaches zero.
     */
    CountDownLatch loadLatch;
    /**
     * Read from the "type" argument in onCreate (default 0). 1 selects SimpleWifiPlugAdapter and
     * any other value ErrorToaster, only 0 refreshes sensor readings on tap, and it also selects
     * which plugs and upgrade info the manager returns.
     */
    private int type = 0;

    /**
     * Latest firmware version for this type from the manager's upgrade info, or 0 when there is
     * none; hasNewFirmware compares a digits-only, non-negative number against it, so 0 never
     * triggers an upgrade.
     */
    private int firmwareVersion = 0;
    /**
     * Download address handed to the plug by UpgradeThread; empty when no upgrade info exists.
     */
    private String firmwareUrl;

    /**
     * Sends the plug name to the server on a new thread. It skips plugs whose name is already
     * uploaded or still equals the default ixtetro_wifiplug string. getName() must not be null
     * here.
     */
    public static void uploadPlugName(final WifiPlug plug) {
        if (!plug.isNameUploaded()
                && !plug.getName().equals(IControlApplication.getInstance().getString(R
                .string.ixtetro_wifiplug))) {
            // The upload runs on its own thread, so the caller, such as the 12001 handler on the
            // main thread, returns at once.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Lowers this thread's scheduling priority so the upload competes less with
                    // the UI thread.
                    android.os.Process.setThreadPriority(android.os.Process
                            .THREAD_PRIORITY_BACKGROUND);
                    PlugNetworkService plugNetworkService = new PlugNetworkService(IControlApplication
                            .getInstance());
                    plugNetworkService.uploadPlugName(plug.getToken(),
                            plug.getName
                                    (), new PlugNetworkCallbacks.OnPlugNameUploadListener() {
                                @Override
                                public void onNameUploaded(int resultCode) {
                                    // Only result 10000 marks the name uploaded and saves the
                                    // plug; on any other code the flag stays false, so the next
                                    // uploadPlugName call for this plug tries again.
                                    if (resultCode == 10000) {
                                        plug.setNameUploaded(true);
                                        WifiPlugManager.getInstance().updatePlug(plug);
                                    }
                                }
                            });
                }
            }).start();
        }
    }

    private void initViews(View view) {
        listView = (ExpandableLayoutListView) view.findViewById(R.id.listview_wifiplug);
       loadingLayout = (RelativeLayout) view.findViewById(R.id.rlayout_loading);
        errorLayout = (RelativeLayout) view.findViewById(R.id.rlayout_error_loading);
            // The adapter must exist before queryPlugStates runs, because its offline branch calls
            // adapter.notifyDataSetChanged at once.
            if (type == 1) {
                adapter = new SimpleWifiPlugAdapter(getActivity(), plugs, listView);
            } else {
                adapter = new ErrorToaster(getActivity(), plugs, listView);
            }
            // Starts querying every plug loaded in onCreate before the list is shown; results
            // arrive later as events.
            queryPlugStates();
            listView.setAdapter(adapter);
            // Taps go to WifiPlugItemClickListener, which calls getType() to decide whether to
            // refresh sensor readings.
            listView.setOnItemClickListener(new WifiPlugItemClickListener(this));

    }

    /**
     * Package-private so WifiPlugItemClickListener can read the fragment type.
     */
    int getType() {
        return type;
    }

    public void queryPlugStates() {
        // Nothing to query for a null or empty list; loadLatch keeps its earlier value.
        if (plugs == null || plugs.size() == 0) {
            return;
        }
        // Plugs are queried only with a network and a logged-in user; otherwise every plug is set
        // to state 0 and the list redrawn.
        if (SystemUtils.isNetworkAvailable() && UserDataManager.getInstance().getLoginUser() != null) {
            // One count per plug: with 3 plugs, the waiting thread posts 12003 after three 12001
            // or 12002 events have been handled.
            loadLatch = new CountDownLatch(plugs.size());
            for (WifiPlug plug : plugs) {
                ConnectThread connectThread = new ConnectThread(getActivity(), UserDataManager.getInstance().getLoginUser()
                        .getToken(), plug);
                // Each ConnectThread runs on PinyinUtil's executor and posts 12001 or 12002 for
                // its plug.
                PinyinUtil.getInstance().execute(connectThread);
            }
            // reports once every plug has answered
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Blocks this extra thread, not the UI thread, until the count reaches
                        // zero; if the wait throws, the exception is logged and 12003 is still
                        // posted.
                        loadLatch.await();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, e.toString());
                    }
                    Event event = new Event();
                    // Handled in onEventMainThread(Event), which redraws the list.
                    event.setId(12003);
                    EventBus.getDefault().post(event);
                }
            }).start();
        } else {
            for (WifiPlug plug : plugs) {
                plug.setState(0);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void initContentView(View view) {
        // Without a login, a logged-in user or a user token, the login screen opens with
        // WHERE_BASE_REMOTE as its destination and no plugs are loaded.
        if (!UserDataManager.getInstance().isLogin() || UserDataManager.getInstance().getLoginUser() == null || UserDataManager.getInstance().getLoginUser().getToken() == null) {

            Intent intent = new Intent(getContext(), TiQiaLoginActivity.class);
            intent.putExtra("where_going_after_login", TiQiaLoginActivity.WHERE_BASE_REMOTE);
            startActivity(intent);
            return;
        }
        // Events 33001 and 7002 are sent before the load starts, and 33002 when its result
        // arrives, whatever the result code.
        Event event = new Event(33001, R.string.layout_tiqia_cloud_config_sync);
        event.send();
        event = new Event(7002);
        event.send();
        //加载用户wifi插座数据
        final PlugNetworkService plugService = new PlugNetworkService(IControlApplication.getAppContext());
        PlugInfo currentPlug = WifiPlugManager.getInstance().getCurrentData().getWifiPlug();
        // The request uses the current plug's device type, or 0 when no plug is current; the
        // result is saved under that same type.
        final int deviceType = currentPlug == null ? 0 : currentPlug.getDevice_type();
        plugService.loadPlugs(deviceType, UserDataManager.getInstance().getLoginUser().getToken(), new PlugNetworkCallbacks.OnPlugListListener() {
            @Override
            public void onPlugsLoaded(int resultCode, List<PlugDevice> list) {
                Event event = new Event(33002);
                event.send();
                // Only code 10000 changes stored plugs; 10001 and 10004 show their own toasts, and
                // any other code shows nothing.
                if (resultCode == 10000) {
                    if (list == null || list.size() == 0) {
                        // An empty server list replaces the stored list for this device type with
                        // an empty one; for a non-zero type the current plug data is also reset
                        // and event 50001 is sent.
                        WifiPlugManager.getInstance().savePlugs(deviceType, new ArrayList<WifiPlug>());
                        if (deviceType != 0) {
                            PlugCurrentData plugCurrentData = new PlugCurrentData();
                            WifiPlugManager.getInstance().setCurrentData(plugCurrentData);
                            Event event1 = new Event(50001);
                            event1.send();
                        }

                    } else {
                        // This local list shadows the fragment's plugs field; the field is
                        // refreshed only later, when EVENT_PLUG_LIST_REFRESH reloads it from the
                        // manager.
                        List<WifiPlug> plugs = new ArrayList<>();
                        for (PlugDevice plugDevice : list) {
                            WifiPlug plug = new WifiPlug();
                            plug.setGroup(plugDevice.getGroup());
                            plug.setToken(plugDevice.getDevice_token());
                            plug.setRemote_id(plugDevice.getRemote_id());
                            plug.setWifissid(plugDevice.getWifi_name());
                            plug.setSub_type(plugDevice.getSub_type());
                            // When the name is null or empty, device type 2 falls back to
                            // ubang_menu and every other type to ixtetro_wifiplug.
                            if (plugDevice.getDevice_type() == 2) {
                                plug.setName(plugDevice.getDevice_name() == null || plugDevice.getDevice_name().equals("") ?

                                        IControlApplication.getInstance().getString(R.string.ubang_menu) : plugDevice.getDevice_name());
                            } else {
                                plug.setName(plugDevice.getDevice_name() == null || plugDevice.getDevice_name().equals("") ?
                                        IControlApplication.getInstance().getString(R.string.ixtetro_wifiplug) : plugDevice.getDevice_name());
                            }
                            // Plugs built from the server list are marked as already uploaded with
                            // their names, so uploadPlugName skips them.
                            plug.setUpload(true);
                            plug.setNameUploaded(true);
                            plug.setDevice_type(plugDevice.getDevice_type());
                            plugs.add(plug);

                        }
                        // Merge step: each server plug that equals a stored plug (by
                        // WifiPlug.equals) is replaced by the stored object, keeping its local
                        // fields, and the rest are kept as new. Stored plugs absent from the
                        // server list are not carried over, and the order follows the server list.
                        List<WifiPlug> localPlugs = WifiPlugManager.getInstance().getAllPlugs();
                        if (localPlugs != null && localPlugs.size() > 0) {
                            List<WifiPlug> temp = new ArrayList<>();
                            // Counts new plugs so that only names after the first get a leading
                            // comma.
                            int i = 0;
                            StringBuilder stringBuilder = new StringBuilder();
                            for (WifiPlug plug : plugs) {

                                int j = 0;
                                for (j = 0; j < localPlugs.size(); j++) {
                                    if (plug.equals(localPlugs.get(j))) {
                                        break;
                                    }
                                }
                                if (j < localPlugs.size()) {
                                    temp.add(localPlugs.get(j));
                                } else {
                                    temp.add(plug);
                                    // For new plugs named A then B the builder ends up holding
                                    // "A","B": each name in double quotes, separated by commas.
                                    if (i != 0) {
                                        stringBuilder.append(",");
                                        stringBuilder.append("\"");
                                        stringBuilder.append(plug.getName());
                                        stringBuilder.append("\"");
                                    } else {
                                        stringBuilder.append("\"");
                                        stringBuilder.append(plug.getName());
                                        stringBuilder.append("\"");
                                    }
                                    i++;
                                }
                            }

                            plugs = temp;
                            String addedNames = stringBuilder.toString();
                            // Event 7001 carries the quoted names only when at least one plug was
                            // new.
                            if (!TextUtils.isEmpty(addedNames)) {
                                Event event1 = new Event(7001, addedNames);
                                event1.send();
                            }
                        }
                        WifiPlugManager.getInstance().savePlugs(deviceType, plugs);
                        // The socket service is started with action com.elnotra.socket.status only
                        // when the manager reports it is not already running.
                        if (!WifiPlugManager.getInstance().isSocketServiceStarted()) {
                            Intent intent = new Intent(getContext(), SocketService.class);
                            intent.setAction("com.elnotra.socket.status");
                            getContext().startService(intent);
                        }
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Syncs the raw server device list off the UI thread; the runnable
                                // can capture list because the parameter is effectively final.
                                WifiPlugManager.getInstance().syncPlugDevices(list, 0, IControlApplication.getAppContext());
                            }
                        }).start();

                    }
                    // Posted as an Integer, this reaches onEventMainThread(Integer) on the main
                    // thread and refreshes the shown list from what was just saved, after an empty
                    // server list as well.
                    EventBus.getDefault().post(EVENT_PLUG_LIST_REFRESH);
                    Toast.makeText(getContext(), getString(R
                            .string.ixtetro_wifiplug_plugs_control_ok), Toast
                            .LENGTH_SHORT)
                            .show();
                } else if (resultCode == 10001) {
                    Toast.makeText(getContext(), getString(R
                            .string.ixtetro_wifiplug_plugs_control_fail), Toast
                            .LENGTH_SHORT)
                            .show();
                } else if (resultCode == 10004) {
                    Toast.makeText(getContext(), getString(R
                            .string.warn_wifi_connect), Toast
                            .LENGTH_SHORT)
                            .show();
                }
            }
        });

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them type stays 0.
        if (getArguments() != null) {
            type = getArguments().getInt("type", 0);
        }
        // Upgrade info is read once here, so firmwareVersion and firmwareUrl keep these values for
        // the fragment's lifetime.
        PlugUpgradeInfo plugUpgradeInfo = WifiPlugManager.getInstance().getUpgradeInfo(type, 0);
        if (plugUpgradeInfo != null) {
            firmwareVersion = plugUpgradeInfo.getVersion();
            firmwareUrl = plugUpgradeInfo.getUrl();
        } else {
            firmwareVersion = 0;
            firmwareUrl = "";
        }
        remotes = RemoteManager.getInstance().getRemotes();
        // The plugs stored for this type become the first contents of the shared list; initViews
        // queries their states.
        plugs = WifiPlugManager.getInstance().getPlugs(type);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        Logger.d(TAG, "onCreateView................................container = " + container);

        View view = inflater.inflate(R.layout.fragment_ixtetro_wifiplug, container, false);
        // Registered before initViews and initContentView start the ConnectThreads and the plug
        // load, so their events have a subscriber.
        EventBus.getDefault().register(this);
        initViews(view);
        initContentView(view);
        // Only the ErrorToaster adapter can carry a screen receiver; it is registered here for
        // screen on and off and unregistered in onDestroyView.
        if (adapter != null && adapter instanceof ErrorToaster) {
            ErrorToaster errorToaster = (ErrorToaster) adapter;
            if (errorToaster.screenReceiver != null) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_SCREEN_ON);
                filter.addAction(Intent.ACTION_SCREEN_OFF);
                DeviceUtils.registerReceiver(getActivity(), errorToaster.screenReceiver, filter, true);
            }
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Mirrors the registration in onCreateView, so no event reaches this fragment after its
        // views are gone.
        EventBus.getDefault().unregister(this);
        // Replaces the current data with a new PlugCurrentData that holds only the current plug
        // and its open flag, dropping any other fields the old data carried.
        if (WifiPlugManager.getInstance().getCurrentData() != null && WifiPlugManager.getInstance().getCurrentData().getWifiPlug() != null) {
            PlugCurrentData plugCurrentData = new PlugCurrentData();
            plugCurrentData.setWifiPlug(WifiPlugManager.getInstance().getCurrentData().getWifiPlug());
            plugCurrentData.setWifiplugopen(WifiPlugManager.getInstance().getCurrentData().isWifiplugopen());
            WifiPlugManager.getInstance().setCurrentData(plugCurrentData);
        }

        if (adapter != null && adapter instanceof ErrorToaster) {
            ErrorToaster errorToaster = (ErrorToaster) adapter;
            if (errorToaster.screenReceiver != null) {
                getActivity().unregisterReceiver(errorToaster.screenReceiver);
            }
            // Closes every plug session that is still connected, then empties the map.
            if (errorToaster.sessions != null) {
                for (Map.Entry<String, PlugSession> sessionEntry : errorToaster.sessions.entrySet()) {

                    if (sessionEntry.getValue().isConnected()) {
                        sessionEntry.getValue().close();
                    }
                }
                errorToaster.sessions.clear();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Integer event) {
        int eventType = event.intValue();
        switch (eventType) {
            case EVENT_PLUG_LIST_REFRESH:
                List<WifiPlug> mPlugs = WifiPlugManager.getInstance().getPlugs(type);
                // This branch is taken when the manager has no plugs. Type 0 clears the selection
                // and sends 32124; other types send 50001.
                if (mPlugs == null || mPlugs.size() == 0) {
                    //没有Wifi插座
                    if (type == 0) {
                        PlugCurrentData plugCurrentData = new PlugCurrentData();
                        WifiPlugManager.getInstance().setCurrentData(plugCurrentData);

                        new Event(32124).send();
                    } else {
                        Event event1 = new Event(50001);
                        event1.send();
                    }
                } else {
                    // Changed in place rather than by assigning a new list, because the adapter
                    // holds this same list object.
                    plugs.clear();
                    plugs.addAll(mPlugs);
                    adapter.notifyDataSetChanged();
                    IControlApplication.updateChecked = true;
                    // Queries the new plugs' states, which recreates loadLatch for the new count.
                    queryPlugStates();
                    if (!WifiPlugManager.getInstance().isSocketServiceStarted()) {
                        Intent intent = new Intent(getActivity(), SocketService.class);
                        intent.setAction("com.elnotra.socket.status");
                        getActivity().startService(intent);
                    }

                }
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The manager's fragmentVisible flag is true only between onStart and onStop of this
        // fragment.
        WifiPlugManager.getInstance().fragmentVisible = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        WifiPlugManager.getInstance().fragmentVisible = false;
    }

    /**
     * Returns true only when TimeUtils.isExpired reports the plug's last upgrade time past
     * 24*60*60 and the plug's version number is below firmwareVersion. The version must be
     * non-null and split by '_' into at least three parts, the third holding at least one digit;
     * otherwise split, the index or Integer.valueOf throws.
     */
    public boolean hasNewFirmware(WifiPlug plug) {
        boolean hasNew = false;
        // Inside that window of the last upgrade time, which UpgradeThread sets on success and the
        // 12005 cancel button also sets, the answer is false.
        if (TimeUtils.isExpired(plug.getUpgradeTime(), 24 * 60 * 60)) {
            hasNew = false;
            String plugVersion = plug.getVersion();
            String[] parts = plugVersion.split("_");
            Pattern p = Pattern.compile("[^0-9]");
            // Removes every non-digit: for a version "P_1_v2.05", parts[2] is "v2.05", which
            // becomes "205", so 205 is compared with firmwareVersion.
            String version = p.matcher(parts[2]).replaceAll("");
            int v = Integer.valueOf(version);
            if (v < firmwareVersion) {
                hasNew = true;
            }
        }
        return hasNew;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event event) {
        switch (event.getId()) {
            case 12003: // all plugs have answered
                adapter.notifyDataSetChanged();
                break;
            case 12002: // a plug could not be reached
                WifiPlug paramPlug = (WifiPlug) event.getObject();
                for (WifiPlug mPlug : plugs) {
                    // Matches by token, so the fragment's own plug object gets the state even when
                    // the event carries another object.
                    if (paramPlug.getToken().equals(mPlug.getToken())) {
                        mPlug.setState(paramPlug.getState());
                    }
                }
                // Each 12002 counts loadLatch down once, as 12001 does; loadLatch must already
                // have been created by queryPlugStates.
                loadLatch.countDown();
                adapter.notifyDataSetChanged();
                break;
            case 12001: // plug info received
                WifiPlug newPlug = (WifiPlug) event.getObject();
                for (WifiPlug tempPlug : plugs) {
                    // Copies the reported fields onto the list's plug, so the object the adapter
                    // shows is the one updated.
                    if (newPlug.getToken().equals(tempPlug.getToken())) {
                        tempPlug.setIp(newPlug.getIp());
                        tempPlug.setName(newPlug.getName());
                        tempPlug.setMac(newPlug.getMac());
                        tempPlug.setVersion(newPlug.getVersion());
                        tempPlug.setPower(newPlug.getPower());
                        tempPlug.setUsb(newPlug.getUsb());
                        tempPlug.setSn(newPlug.getSn());
                        tempPlug.setRemote_id(newPlug.getRemote_id());
                        tempPlug.setState(newPlug.getState());
                        // The manager gets a copy made by fromOtherWifiPlug, not the object shown
                        // in the list.
                        WifiPlug plugCopy = WifiPlug.fromOtherWifiPlug(tempPlug);
                        WifiPlugManager.getInstance().updatePlug(plugCopy);
                        // With no current plug, this plug becomes current; if the current plug has
                        // the same token, it is replaced by this object; otherwise the current
                        // data is left alone. getCurrentData() must not return null here.
                        if (WifiPlugManager.getInstance().getCurrentData().getWifiPlug() == null) {
                            PlugCurrentData temp = WifiPlugManager.getInstance().getCurrentData();
                            temp.setWifiPlug(tempPlug);
                            WifiPlugManager.getInstance().setCurrentData(temp);
                        } else if (WifiPlugManager.getInstance().getCurrentData().getWifiPlug().getToken().equals
                                (tempPlug.getToken())) {
                            WifiPlugManager.getInstance().getCurrentData().setWifiPlug(tempPlug);
                        }
                        // Only an online plug (state 1, ConnectThread.STATE_ONLINE) with older
                        // firmware is upgraded; state 5 equals UpgradeThread.STATE_UPGRADING and
                        // is set before the thread starts, so the redraw below shows it.
                        if (tempPlug.getState() == 1) {
                            if (hasNewFirmware(tempPlug)) {
                                tempPlug.setState(5);
                                PinyinUtil.getInstance().execute(new UpgradeThread
                                        (getActivity(),
                                                UserDataManager.getInstance().getLoginUser().getToken(),
                                                tempPlug));
                            }

                        }
                        // Runs for every matched plug; uploadPlugName itself skips names already
                        // uploaded or equal to the default.
                        uploadPlugName(tempPlug);
                    }
                }

                adapter.notifyDataSetChanged();
                // Counted down once per 12001 event, after the list is redrawn.
                loadLatch.countDown();
                break;
            case 12004: // firmware upgrade succeeded
                Toast.makeText(IControlApplication.getAppContext(), getString(R
                        .string.ixtetro_wifiplug_setting_update_success), Toast
                        .LENGTH_SHORT)
                        .show();
                WifiPlug plug = (WifiPlug) event.getObject();
                // After a successful upgrade the plug is queried again, so its new version and
                // state reach the list through 12001 or 12002.
                ConnectThread connectThread = new ConnectThread(getActivity(), UserDataManager.getInstance()
                        .getLoginUser()
                        .getToken(), plug);
                PinyinUtil.getInstance().execute(connectThread);
                adapter.notifyDataSetChanged();
                break;
            case 90001: // check whether an online plug needs an upgrade
                PlugInfo checkedPlug = (WifiPlug) event.getObject();
                for (WifiPlug mPlug : plugs) {
                    // Only a matching online plug whose firmware check passes is switched to state
                    // 5 and upgraded.
                    if (mPlug.getState() == 1 && mPlug.getToken().equals(checkedPlug.getToken()) && hasNewFirmware(mPlug)) {
                        mPlug.setState(5);
                        PinyinUtil.getInstance().execute(new UpgradeThread(getActivity(),
                                UserDataManager.getInstance().getLoginUser().getToken(), mPlug));
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            case 12005: // firmware upgrade failed
                // The event plug comes from UpgradeThread and carries state 7.
                WifiPlug temp = (WifiPlug) event.getObject();
                CommonDialog.DialogBuilder dialogBuilder = new CommonDialog.DialogBuilder
                        (getActivity());
                View view = LayoutInflater.from(getActivity())
                        .inflate(R.layout
                                .dialog_notice_wifiplug_update_error_layout, null);
                dialogBuilder.setView(view);
                dialogBuilder.setPositiveButton(R.string.ixtetro_wifiplug_update_retry, new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Retry re-runs the firmware check for each plug with the event's
                                // token and, if it still passes, sets state 5 and starts another
                                // UpgradeThread.
                                for (WifiPlug mPlug : plugs) {
                                    if (temp.getToken().equals(mPlug.getToken())) {
                                        if (hasNewFirmware(mPlug)) {
                                            mPlug.setState(5);
                                            PinyinUtil.getInstance()
                                                    .execute(new UpgradeThread(getActivity(), UserDataManager
                                                            .getInstance()
                                                            .getLoginUser
                                                                    ().getToken(), mPlug));
                                        }
                                    }
                                }
                                adapter.notifyDataSetChanged();
                                dialog.dismiss();
                            }
                        });
                dialogBuilder.setNegativeButton(R.string.public_cancel, new DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        for (WifiPlug mPlug : plugs) {
                            if (mPlug.getToken().equals(temp.getToken())) {
                                // Cancel copies the failed state (7) from the event plug and
                                // stamps the upgrade time with now, so hasNewFirmware returns
                                // false until that time expires; the plug is then saved and
                                // queried again.
                                mPlug.setState(temp.getState());
                                mPlug.setUpgradeTime(new Date());
                                WifiPlugManager.getInstance().updatePlug(mPlug);
                                PinyinUtil.getInstance().execute(new ConnectThread(getActivity(),
                                        UserDataManager.getInstance()
                                                .getLoginUser
                                                        ().getToken(),
                                        mPlug));
                            }
                        }
                        dialog.dismiss();
                        adapter.notifyDataSetChanged();
                    }
                });
                // The dialog is built and shown on the main thread, since this subscriber uses
                // ThreadMode.MAIN.
                dialogBuilder.create().show();
                break;

            case 70001: // plug deleted

                WifiPlug deletedPlug = (WifiPlug) event.getObject();
                WifiPlugManager.getInstance().deletePlug(deletedPlug);
                // List.remove matches by equals, so the event object need not be the same instance
                // as the list entry.
                plugs.remove(deletedPlug);
                // Either way the current plug data is reset. With no plugs left, event 32124 is
                // sent; otherwise a broadcast asks for a device check.
                if (plugs.size() == 0) {
                    PlugCurrentData plugCurrentData = new PlugCurrentData();
                    WifiPlugManager.getInstance().setCurrentData(plugCurrentData);
                    new Event(32124).send();
                    adapter.notifyDataSetChanged();
                } else {
                    PlugCurrentData plugCurrentData = new PlugCurrentData();
                    WifiPlugManager.getInstance().setCurrentData(plugCurrentData);

                    Intent intent = new Intent("intent_action_check_devices_request");
                    // setPackage limits delivery of the broadcast to receivers in this app's
                    // package.
                    intent.setPackage(IControlApplication.getPackageNameCached());
                    getActivity().sendBroadcast(intent);

                    adapter.notifyDataSetChanged();
                }

                break;

            case 12011: // suggest the IR drive settings
                CommonDialog.DialogBuilder irDriveDialogBuilder = new CommonDialog.DialogBuilder
                        (getActivity());
                irDriveDialogBuilder.setTitle(R.string.public_dialog_tittle_notice);
                irDriveDialogBuilder.setMessage(R.string.ir_dirive_socket_tip_dialog);
                irDriveDialogBuilder.setNegativeButton(R.string.public_cancel, new DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                irDriveDialogBuilder.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(IControlApplication.getAppContext(),
                                IrDriveSettingActivity.class);
                        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from
                        // the application context, not from an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        IControlApplication.getAppContext().startActivity(intent);

                    }
                });
                irDriveDialogBuilder.create().show();

                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventWifiplugAddAir event) {
        // Requires a current plug: its remote id is taken from the event's remote, and a
        // fromOtherWifiPlug copy is saved to the manager.
        WifiPlugManager.getInstance().getCurrentData().getWifiPlug().setRemote_id(event.getRemote().getId());
        PlugInfo wifiPlug = WifiPlugManager.getInstance().getCurrentData().getWifiPlug();
        WifiPlug plugCopy = WifiPlug.fromOtherWifiPlug(wifiPlug);
        WifiPlugManager.getInstance().updatePlug(plugCopy);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The token and remote id are read from the current data when this thread runs,
                // not when the event arrived; the bind result is not used.
                PlugNetworkService plugNetworkService = new PlugNetworkService(IControlApplication
                        .getAppContext());
                plugNetworkService.bindRemote(WifiPlugManager.getInstance().getCurrentData().getWifiPlug().getToken(), WifiPlugManager
                                .getInstance()
                                .getCurrentData().getWifiPlug().getRemote_id
                                        (),
                        new PlugNetworkCallbacks.BindCallback() {
                            @Override
                            public void onBound(int resultCode) {

                            }
                        });
            }
        }).start();
        // Only when the event asks for a page change does targetPage pick the next screen;
        // MODE_DEFAULT or any other value opens nothing.
        if (event.isChangeActivity()) {
            if (targetPage == MODE_SLEEP_PAGE) {
                startActivity(new Intent(getActivity(), IxtetroSocketSleepActivity.class));
            } else if (targetPage == MODE_TEMP_PAGE) {
                startActivity(new Intent(getActivity(), WifiPlugTempActivity.class));
            }
        }
    }

    /**
     * Static, so it has no implicit fragment reference; it reports through
     * WifiPlugManager.saveWifiPlug and EventBus events. The state constants are values written to
     * the plug's state.
     */
    public static class ConnectThread extends Thread {
        public static final int STATE_ONLINE = 1;
        public static final int STATE_CONNECTING = 2;
        public static final int STATE_TIMEOUT = 3;
        public static final int STATE_OFFLINE = 4;
        public static final int STATE_WIFI_LINK = 5;
        WifiPlugApi connection;
        WifiPlug plug;
        Context context;
        String token;

        public ConnectThread(Context context, String token, WifiPlug plug) {
            this.plug = plug;
            this.context = context;
            this.token = token;
        }

        @Override
        public void run() {
            super.run();
            // Asks the plug for its device info first, and for its status only after that
            // succeeds.
            connection = WifiPlugApi.getInstance(token, plug, context);

            connection.getDeviceInfo(new PlugCallbacks.OnPlugInfoListener() {
                @Override
                public void onPlugInfo(int resultCode, PlugDeviceInfo deviceInfo) {
                    if (resultCode == WifiPlugApi.CODE_OK) {// 连接成功


                        plug.setName(deviceInfo.getName());
                        plug.setMac(deviceInfo.getMac());
                        plug.setIp(deviceInfo.getIp());
                        plug.setSn(deviceInfo.getSn());
                        plug.setVersion(deviceInfo.getVersion());
                        // Only device type 1 is marked online, saved and announced with 12001
                        // straight after the info arrives; every type is announced again once the
                        // status below returns.
                        if (plug.getDevice_type() == 1) {
                            Event event = new Event();
                            event.setId(12001);
                            plug.setState(ConnectThread.STATE_ONLINE);
                            WifiPlugManager.saveWifiPlug(plug, IControlApplication.getAppContext());
                            event.setObject(plug);
                            EventBus.getDefault().post(event);
                        }
                        // A new WifiPlugApi instance is fetched after the plug's info fields have
                        // been filled in, and the status request uses it.
                        connection = WifiPlugApi.getInstance(token, plug, context);
                        connection.getStatus(new PlugCallbacks.OnPlugStatusListener() {
                            @Override
                            public void onPlugStatus(int resultCode, boolean power, boolean usb, boolean
                                    wireless) {
                                Event event = new Event();
                                if (resultCode == WifiPlugApi.CODE_OK) {
                                    event.setId(12001);
                                    // Status flags are stored as 1 for true and 0 for false.
                                    plug.setPower(power ? 1 : 0);
                                    plug.setUsb(usb ? 1 : 0);
                                    plug.setWifi(wireless ? 1 : 0);
                                    plug.setState(ConnectThread.STATE_ONLINE);
                                    WifiPlugManager.saveWifiPlug(plug, IControlApplication.getAppContext());
                                } else if (resultCode == WifiPlugApi.ERROR_TIMEOUT) {
                                    plug.setState(ConnectThread.STATE_TIMEOUT);
                                    event.setId(12002);
                                } else {
                                    if (connection.isConnected()) {
                                        plug.setState(0);
                                    } else {
                                        plug.setState(ConnectThread.STATE_OFFLINE);
                                    }
                                    event.setId(12002);
                                }
                                // The same plug object goes out with the event, so the handler
                                // matches it to the list by token.
                                event.setObject(plug);
                                EventBus.getDefault().post(event);
                            }
                        });
                    } else if (resultCode == WifiPlugApi.ERROR_TIMEOUT) {
                        // A device info failure follows the same rules as a status failure:
                        // timeout gives 3, otherwise 0 or 4 by connection state, then 12002.
                        plug.setState(ConnectThread.STATE_TIMEOUT);
                        Event event = new Event();
                        event.setId(12002);
                        event.setObject(plug);
                        EventBus.getDefault().post(event);
                    } else {
                        if (connection.isConnected()) {
                            plug.setState(0);
                        } else {
                            plug.setState(ConnectThread.STATE_OFFLINE);
                        }
                        Event event = new Event();
                        event.setId(12002);
                        event.setObject(plug);
                        EventBus.getDefault().post(event);
                    }
                }
            });
        }
    }

    /**
     * Inner, not static, because it reads the fragment's firmwareUrl and firmwareVersion at run
     * time. The caller sets STATE_UPGRADING (5) on the plug before starting it.
     */
    public class UpgradeThread extends Thread {
        public static final int STATE_ERROR = 3;
        public static final int STATE_DISCONNECTED = 4;
        public static final int STATE_UPGRADING = 5;
        WifiPlugApi connection;
        WifiPlug plug;
        Context context;
        String token;

        public UpgradeThread(Context context, String token, WifiPlug plug) {
            this.plug = plug;
            this.context = context;
            this.token = token;
        }

        @Override
        public void run() {
            super.run();
            // The API instance is obtained with the logged-in user's token, so a user must be
            // logged in when the thread runs.
            WifiPlugApi plugApi = WifiPlugApi.getInstance(UserDataManager.getInstance()
                    .getLoginUser()
                    .getToken(), plug, context);

            // The version goes out as its decimal string, so 205 becomes "205".
            plugApi.upgrade(firmwareUrl, String.valueOf(firmwareVersion), new
                    PlugCallbacks.Callback() {
                        @Override
                        public void onResult(int resultCode) {
                            Event event = new Event();
                            // Result 0 sets state 6, stamps the upgrade time and posts 12004; any
                            // other result sets state 7 and posts 12005, which opens the retry
                            // dialog.
                            if (resultCode == 0) {
                                plug.setState(6);
                                plug.setUpgradeTime(new Date());
                                event.setId(12004);
                            } else {
                                plug.setState(7);
                                event.setId(12005);
                            }
                            event.setObject(plug);
                            EventBus.getDefault().post(event);
                        }
                    });
        }
    }
}
