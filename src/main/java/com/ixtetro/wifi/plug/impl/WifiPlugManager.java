package com.ixtetro.wifi.plug.impl;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnotra.app.Event;
import com.elnotra.app.IControlApplication;
import com.elnotra.entity.PlugCurrentData;
import com.elnotra.entity.PlugTimerTask;
import com.elnotra.entity.PlugUpgradeInfo;
import com.elnotra.rfdevice.RfDevice;
import com.elnotra.rfdevice.RfDeviceManager;
import com.ixtetro.icontrol.baseremote.DriveSettings;
import com.ixtetro.network.service.PlugNetworkCallbacks;
import com.ixtetro.network.service.PlugNetworkService;
import com.ixtetro.plug.bean.PlugDevice;
import com.ixtetro.plug.bean.PlugDeviceInfo;
import com.ixtetro.plug.impl.PlugSyncClient;
import com.ixtetro.client.impl.LoginClient;
import com.ixtetro.remote.entity.UserInfo;
import com.ixtetro.wifi.WifiUtils;
import com.ixtetro.wifi.plug.IWifiPlugManager;
import com.ixtetro.wifi.plug.PlugEntity;
import com.ixtetro.wifi.plug.WifiPlug;
import com.ixtetro.wifi.plug.WifiPlugApi;
import com.ixtetro.wifi.plug.WifiPlugListeners;
import com.ixtetro.wifi.plug.WifiPlugStore;
import com.tiaqiaa.plug.PlugCallbacks;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The user's Wi-Fi plugs and gateways on this phone: the list (kept in WifiPlugLocalStore), the
 * plug selected now, adding a plug found on the network, setting plugs up on a Wi-Fi, firmware
 * offers and the per-plug settings kept on the phone.
 */
public class WifiPlugManager {

    private static final String SOCKET_SERVICE = "com.elnotra.widget.SocketService";
    /**
     * Firmware offers are asked for again after a day.
     */
    private static final long UPGRADE_INFO_TTL = 24 * 60 * 60 * 1000L;
    private static final int SUCCESS = 10000;

    private static WifiPlugManager instance;

    /**
     * True while the plug list screen is shown.
     */
    public boolean fragmentVisible;

    private final WifiPlugStore store = WifiPlugLocalStore.INSTANCE;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private List<WifiPlug> plugs;
    private PlugCurrentData currentData;

    private WifiPlugManager() {
    }

    public static synchronized WifiPlugManager getInstance() {
        if (instance == null) {
            instance = new WifiPlugManager();
        }
        return instance;
    }

    private synchronized List<WifiPlug> plugs() {
        if (plugs == null) {
            plugs = store.getCachedWifiPlugs();
        }
        return plugs;
    }

    private synchronized void persist() {
        store.saveCachedWifiPlugs(new ArrayList<>(plugs()));
    }

    private static int indexOf(List<WifiPlug> list, String token) {
        for (int i = 0; i < list.size(); i++) {
            if (token != null && token.equals(list.get(i).getToken())) {
                return i;
            }
        }
        return -1;
    }

    // ---- the plug selected now ----

    public synchronized PlugCurrentData getCurrentData() {
        if (currentData == null) {
            currentData = store.getCurrentData();
        }
        return currentData;
    }

    public synchronized void setCurrentData(PlugCurrentData data) {
        currentData = data == null ? new PlugCurrentData() : data;
        store.saveCurrentData(currentData);
    }

    public void saveCurrentData(PlugCurrentData data) {
        setCurrentData(data);
    }

    public void updatePlugData(PlugCurrentData data) {
        setCurrentData(data);
    }

    public PlugCurrentData getCurrent() {
        return getCurrentData();
    }

    public PlugCurrentData getPlugHolder() {
        return getCurrentData();
    }

    public PlugCurrentData getPlugManager() {
        return getCurrentData();
    }

    public PlugCurrentData getSelectedDevice() {
        return getCurrentData();
    }

    public PlugCurrentData getCurrentDevice() {
        return getCurrentData();
    }

    public PlugCurrentData getCurrentWifiPlugEntity() {
        return getCurrentData();
    }

    public PlugCurrentData getWifiPlugInfo() {
        return getCurrentData();
    }

    public PlugCurrentData getPlugConfig() {
        return getCurrentData();
    }

    public PlugCurrentData getConfig() {
        return getCurrentData();
    }

    /**
     * Makes the plug the current one; save also stores the choice.
     */
    public synchronized void setCurrentPlug(WifiPlug plug, boolean save) {
        getCurrentData().setWifiPlug(plug);
        if (save) {
            store.saveCurrentData(currentData);
        }
    }

    // ---- the list ----

    public synchronized List<WifiPlug> getPlugs() {
        return new ArrayList<>(plugs());
    }

    /**
     * The plugs of one device type (0 plug, 1 plug without sensor, 2 U-bang gateway).
     */
    public synchronized List<WifiPlug> getPlugs(int deviceType) {
        List<WifiPlug> list = new ArrayList<>();
        for (WifiPlug plug : plugs()) {
            if (plug.getDevice_type() == deviceType) {
                list.add(plug);
            }
        }
        return list;
    }

    public List<WifiPlug> getPlugList() {
        return getPlugs();
    }

    public List<WifiPlug> getAllPlugs() {
        return getPlugs();
    }

    public List<WifiPlug> getWifiPlugs() {
        return getPlugs();
    }

    public synchronized List<PlugEntity> getPlugEntities() {
        List<PlugEntity> list = new ArrayList<>();
        for (WifiPlug plug : plugs()) {
            list.add(JSON.parseObject(JSON.toJSONString(plug), PlugEntity.class));
        }
        return list;
    }

    public synchronized WifiPlug findWifiPlug(String token) {
        int i = indexOf(plugs(), token);
        return i < 0 ? null : plugs().get(i);
    }

    public synchronized boolean hasPlugs() {
        return !plugs().isEmpty();
    }

    public boolean hasDevice() {
        return hasPlugs();
    }

    public boolean isPlugAvailable() {
        return hasPlugs();
    }

    public boolean isPlugSupported() {
        return hasPlugs();
    }

    /**
     * Adds the plug, or replaces the one with its token, and stores the list.
     */
    public synchronized void savePlug(WifiPlug plug) {
        List<WifiPlug> list = plugs();
        int i = indexOf(list, plug.getToken());
        if (i < 0) {
            list.add(plug);
        } else {
            list.set(i, plug);
        }
        persist();
    }

    public void saveWifiPlug(WifiPlug plug) {
        savePlug(plug);
    }

    /**
     * Replaces the stored plug with the same token; a plug not in the list is left out.
     */
    public synchronized void updatePlug(WifiPlug plug) {
        List<WifiPlug> list = plugs();
        int i = indexOf(list, plug.getToken());
        if (i >= 0) {
            list.set(i, plug);
            persist();
        }
        PlugCurrentData data = getCurrentData();
        if (data.getWifiPlug() != null && plug.getToken() != null && plug.getToken().equals(data.getWifiPlug().getToken())
                && data.getWifiPlug() != plug) {
            data.setWifiPlug(plug);
            store.saveCurrentData(data);
        }
    }

    public void updateWifiPlug(WifiPlug plug) {
        updatePlug(plug);
    }

    /**
     * Replaces the stored plugs of one device type with these.
     */
    public synchronized void savePlugs(int deviceType, List<WifiPlug> list) {
        List<WifiPlug> all = plugs();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).getDevice_type() == deviceType) {
                all.remove(i);
            }
        }
        all.addAll(list);
        persist();
    }

    public synchronized void savePlugs(List<WifiPlug> list) {
        plugs = new ArrayList<>(list);
        persist();
    }

    /**
     * Takes the plug off the phone, with the IR drive setting that names it and the RF devices it
     * owns.
     */
    public synchronized void removePlug(WifiPlug plug) {
        int i = indexOf(plugs(), plug.getToken());
        if (i >= 0) {
            plugs().remove(i);
            persist();
        }
        store.removeLateTime(plug);
        WifiPlug drive = DriveSettings.getSocketDriveSetting();
        if (drive != null && plug.getToken() != null && plug.getToken().equals(drive.getToken())) {
            DriveSettings.setSocketDriveSetting(null);
        }
        RfDeviceManager.getInstance().saveDevices(new ArrayList<RfDevice>(), 1, plug.getToken(), plug.getName());
        PlugCurrentData data = getCurrentData();
        if (data.getWifiPlug() != null && plug.getToken() != null && plug.getToken().equals(data.getWifiPlug().getToken())) {
            setCurrentData(new PlugCurrentData());
        }
    }

    public void deletePlug(WifiPlug plug) {
        removePlug(plug);
    }

    /**
     * Takes the plug off the user's account on the server, then off the phone; 32005 tells it was
     * removed, 70001 hands it to the lists that show it and 50001 tells that its RF devices went
     * with it; 32006 that the server refused.
     */
    public void deleteWifiPlug(final WifiPlug plug) {
        Context context = IControlApplication.getAppContext();
        new PlugNetworkService(context).deletePlug(plug.getToken(), LoginClient.getInstance(context).getToken(),
                new PlugNetworkCallbacks.ResultCallback() {
                    @Override
                    public void onResult(int code) {
                        if (code == SUCCESS) {
                            removePlug(plug);
                            new Event(32005, plug).post();
                            new Event(70001, plug).post();
                            new Event(50001).post();
                        } else {
                            new Event(32006, plug).post();
                        }
                    }
                });
    }

    public synchronized void clearPlugs() {
        plugs = new ArrayList<>();
        persist();
    }

    /**
     * Forgets every plug and the settings kept for them (after the user logged out).
     */
    public synchronized void clear() {
        plugs = new ArrayList<>();
        currentData = new PlugCurrentData();
        store.clearAllPrefs();
        store.clearLateTimes();
    }

    /**
     * Every plug counts as not connected until it answers again.
     */
    public synchronized void disconnectAll() {
        for (WifiPlug plug : plugs()) {
            plug.setState(0);
        }
        persist();
    }

    // ---- plug details reported by the plug ----

    /**
     * Stores what a plug reported (name, address, version, state) on the plug with its token,
     * and on the socket drive when this plug is it.
     */
    public static void saveWifiPlug(WifiPlug plug, Context context) {
        getInstance().updatePlug(plug);
        WifiPlug drive = DriveSettings.getSocketDriveSetting();
        if (drive != null && plug.getToken() != null && plug.getToken().equals(drive.getToken())) {
            DriveSettings.setSocketDriveSetting(plug);
        }
    }

    public static void savePlug(WifiPlug plug, Context context) {
        saveWifiPlug(plug, context);
    }

    public static void savePlugState(WifiPlug plug, Context context) {
        WifiPlug stored = getInstance().findWifiPlug(plug.getToken());
        if (stored != null && stored != plug) {
            stored.setState(plug.getState());
            stored.setPower(plug.getPower());
            stored.setUsb(plug.getUsb());
            stored.setWifi(plug.getWifi());
        }
        getInstance().updatePlug(stored == null ? plug : stored);
    }

    /**
     * A plug not on the phone's Wi-Fi is reached through the plug host.
     */
    public static boolean isRemote(WifiPlug plug, Context context) {
        return plug == null || !WifiUtils.isLocalSsid(plug.getWifissid());
    }

    /**
     * A plug that has not answered yet (state 1) needs connecting.
     */
    public static boolean needConnect(WifiPlug plug, Context context) {
        return plug == null || plug.getState() != 1;
    }

    /**
     * Stores a newly added plug under the user's account, once.
     */
    public static void initPlug(final WifiPlug plug, Context context) {
        if (plug.isUpload()) {
            return;
        }
        UserInfo user = LoginClient.getUserInfo(IControlApplication.getAppContext());
        if (user == null || user.getToken() == null) {
            return;
        }
        new PlugNetworkService(context).uploadPlug(plug, user.getName(), user.getToken(), plug.getWifissid(), plug.getWifipassword(),
                plug.getGroup(), new PlugNetworkCallbacks.UploadListener() {
                    @Override
                    public void onUploadResult(int code) {
                        if (code == SUCCESS) {
                            plug.setUpload(true);
                            getInstance().updatePlug(plug);
                        }
                    }
                });
    }

    /**
     * Uploads the phone's plugs of this device type that the server list lacks.
     */
    public void syncPlugDevices(List<PlugDevice> serverPlugs, int deviceType, Context context) {
        List<String> tokens = new ArrayList<>();
        if (serverPlugs != null) {
            for (PlugDevice device : serverPlugs) {
                tokens.add(device.getDevice_token());
            }
        }
        for (WifiPlug plug : getPlugs(deviceType)) {
            if (!tokens.contains(plug.getToken())) {
                plug.setUpload(false);
                initPlug(plug, context);
            }
        }
    }

    // ---- adding plugs ----

    /**
     * Binds a plug found on the network to the user and reads its details; ok on the main thread.
     * A plug that answers is state 1, one that does not state 0.
     */
    public void connect(final WifiPlug plug, final WifiPlugListeners.ConnectListener listener) {
        String token = WifiPlugApi.userToken(IControlApplication.getAppContext());
        new PlugSyncClient(token, plug, IControlApplication.getAppContext()).enqueue(new PlugCallbacks.OnPlugInfoListener() {
            @Override
            public void onPlugInfo(int code, PlugDeviceInfo info) {
                final boolean ok = code == WifiPlugApi.CODE_OK && info != null;
                if (ok) {
                    plug.setName(info.getName());
                    plug.setMac(info.getMac());
                    plug.setIp(info.getIp());
                    plug.setSn(info.getSn());
                    plug.setVersion(info.getVersion());
                    plug.setSub_type(info.getSub_type());
                    plug.setState(1);
                    plug.setNet(true);
                } else {
                    plug.setState(0);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConnect(ok);
                    }
                });
            }
        });
    }

    /**
     * Adds the plug on the Wi-Fi set up last, makes it current when none is, and stores it under
     * the user's account.
     */
    public void addPlug(WifiPlug plug) {
        if (plug.getWifissid() == null) {
            plug.setWifissid(store.getLastWifiSsid());
            plug.setWifipassword(store.getLastWifiPassword());
        }
        if (plug.getGroup() == 0) {
            plug.setGroup(1);
        }
        savePlug(plug);
        if (getCurrentData().getWifiPlug() == null) {
            setCurrentPlug(plug, true);
        }
        initPlug(plug, IControlApplication.getAppContext());
        new Event(50001).post();
    }

    public String getWifiSsid() {
        return store.getLastWifiSsid();
    }

    public String getWifiPassword() {
        return store.getLastWifiPassword();
    }

    public void saveWifiInfo(String ssid, String password) {
        store.saveWifiInfo(ssid, password);
        store.setLastWifiSsid(ssid);
        store.setLastWifiPassword(password);
    }

    /**
     * Sends the Wi-Fi name and password to the plugs waiting to be set up; true (on the main
     * thread) when at least one joined the network.
     */
    public void configureWifi(final String ssid, final String password, final IWifiPlugManager.WifiPlugCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject request = new JSONObject();
                request.put("cmd", "config");
                request.put("ssid", ssid);
                request.put("password", password);
                JSONObject reply = WifiPlugApi.call(IControlApplication.getAppContext(), request, 15000);
                final boolean ok = reply.getIntValue("code") == WifiPlugApi.CODE_OK && reply.getIntValue("data") > 0;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(ok);
                    }
                });
            }
        }).start();
    }

    // ---- firmware offers ----

    public PlugUpgradeInfo getUpgradeInfo(int deviceType, int subType) {
        return store.getUpgradeInfo(deviceType, subType);
    }

    public void saveUpgradeInfo(int deviceType, int subType, PlugUpgradeInfo info) {
        store.saveUpgradeInfo(deviceType, subType, info);
    }

    /**
     * True when no offer is kept for the model or it is over a day old.
     */
    public boolean needUpgradeInfo(int deviceType, int subType) {
        PlugUpgradeInfo info = store.getUpgradeInfo(deviceType, subType);
        return info == null || info.getTime() == null || new Date().getTime() - info.getTime().getTime() > UPGRADE_INFO_TTL;
    }

    // ---- per-plug settings ----

    public int getSuperheatTemp(WifiPlug plug) {
        return store.getSuperheat(plug);
    }

    public void saveSuperheatTemp(WifiPlug plug, int temp) {
        store.saveSuperheat(plug, temp);
    }

    /**
     * Minutes of the delay timer with this number, 0 when it is not kept.
     */
    public int getLateTaskMinutes(List<PlugTimerTask> tasks, int idSeq) {
        if (tasks != null) {
            for (PlugTimerTask task : tasks) {
                if (task.getId_seq() == idSeq) {
                    return task.getMinutes();
                }
            }
        }
        return 0;
    }

    public void setSocketOn(boolean on) {
        store.setNotifySocketStatus(on);
    }

    public boolean isSocketOn() {
        return store.getNotifySocketStatus();
    }

    // ---- the status service ----

    public boolean isSocketServiceStarted() {
        ActivityManager am = (ActivityManager) IControlApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            if (SOCKET_SERVICE.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public boolean isStatusChecking() {
        return isSocketServiceStarted();
    }
}
