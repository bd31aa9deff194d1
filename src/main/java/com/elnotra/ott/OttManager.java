/*
 * Runs the current device's app queries, device discovery and live-TV channel switching as a
 * single lazily created instance. Channel switching goes through three steps: switchChannel maps a
 * channel number to a list position through channelIdMap; changeChannelWithRetry debounces and
 * checks that the live-TV app is listed; a worker thread launches that app and sends an HTTP
 * changeChannel request. If the reply's retcode is "4001", the worker relaunches the app, waits 8
 * seconds and sends one more request through sendChannelChange. The app-query helpers and the
 * worker all read IControlApplication's current device, while lastSwitchTime and the static
 * channel map are shared between calls.
 */
package com.elnotra.ott;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.elnotra.app.IControlApplication;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.util.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class OttManager implements OttController {
    private static final String TAG = "OttManager";

    /**
     * Created on the first getInstance call; its constructor is what fills the static
     * channelIdMap.
     */
    private static OttManager instance;

    private OttManager() {
        initChannelMap();
    }

    public static OttManager getInstance() {
        if (instance == null) {
            instance = new OttManager();
        }
        return instance;
    }

    /**
     * Builds a probe AppItem carrying only the name and compares it with matchesName. The loop has
     * no break, so when several entries match, the last one wins. Returns null if there is no
     * current device or nothing matches.
     */
    public static AppItem getCommonApp(String appName) {
        AppItem commonApp = new AppItem();
        commonApp.setName(appName);

        OttDevice ottDevice = IControlApplication.getCurrentDevice();
        AppItem matchedApp = null;
        if (ottDevice == null) {
            return null;
        }

        List<AppItem> commonAppList = IControlApplication.getCurrentDevice().getCommonAppList();
        for (AppItem app : commonAppList) {
            if (!app.matchesName(commonApp)) {
                continue;
            }
            matchedApp = app;
        }
        return matchedApp;
    }

    /**
     * Reports false for every name, whatever the device lists.
     */
    public boolean isSupported(String appName) {
        return false;
    }

    /**
     * Callers must check for a current device first, as changeChannelWithRetry does, because the
     * device is dereferenced without a null check.
     */
    private boolean isTvLiveRunning() {
        OttDevice currentDevice = IControlApplication.getCurrentDevice();

        for (AppItem appItem : currentDevice.getCommonAppList()) {
            if ("com.elinkway.tvlive2".equals(appItem.getPackageName())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Toasts must be shown on the main thread, so the toast is posted to a Handler on the app
     * context's main looper; this lets worker threads call the method too.
     */
    private void showTvHomeTip() {
        new Handler(IControlApplication.getAppContext().getMainLooper())
                .post(new Runnable() {
                    public void run() {
                        Toast.makeText(IControlApplication.getAppContext(),
                                IControlApplication.getAppContext().getString(R.string.tip_tvhome),
                                Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Matches with AppItem.equals, not by name, and returns false when no device is selected.
     */
    public static boolean isAppInRunningList(AppItem app) {
        if (IControlApplication.getCurrentDevice() == null) {
            return false;
        }

        List<AppItem> commonAppList = IControlApplication
                .getCurrentDevice().getCommonAppList();
        for (AppItem appItem : commonAppList) {
            if (appItem.equals(app)) {
                return true;
            }
        }
        return false;
    }

    // 自动发现 OttDevice
    @Override
    public void loadDevices(final DeviceListCallback callback, Context context) {
        // When a device list is already cached, the callback runs at once on the caller's thread;
        // otherwise it runs later on the discovery thread.
        if (IControlApplication.getDeviceList() != null
                && IControlApplication.getDeviceList().size() > 0) {
            callback.onDevicesLoaded(IControlApplication.getDeviceList());
            return;
        }

        WifiManager wManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The Wi-Fi connection's IPv4 address, in WifiManager's int form, is handed to
        // discoverDevices.
        final int ip = wManager.getConnectionInfo().getIpAddress();

        new Thread(new Runnable() {
            public void run() {
                try {
                    List<OttDevice> devList = CommandExecutor
                            .discoverDevices(ip);

                    callback.onDevicesLoaded(devList);
                } catch (Exception e) {
                    // A failed discovery is reported as a null list, so callbacks must accept
                    // null.
                    callback.onDevicesLoaded(null);
                }
            }
        }).start();
    }

    /**
     * Unlike isAppInRunningList, a null or empty app list falls back to the device's
     * isAppAvailableByDefault instead of returning false.
     */
    public static boolean isRunningAppAvailable(AppItem app) {
        if (IControlApplication.getCurrentDevice() == null) {
            return false;
        }

        List<AppItem> runningApps = IControlApplication.getCurrentDevice().getCommonAppList();

        if (runningApps == null || runningApps.size() == 0) {
            return IControlApplication.getCurrentDevice().isAppAvailableByDefault();
        }

        for (AppItem appItem : runningApps) {
            if (appItem.equals(app)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Time in milliseconds of the last switch that passed every check in changeChannelWithRetry;
     * it drives the 2000 ms debounce.
     */
    long lastSwitchTime = 0;

    @Override
    public boolean switchChannel(String channelName, int buyChannel) {
        if (IControlApplication.getCurrentDevice() == null) {
            Logger.error(TAG, "switchChannel.........currentOtt == null");
            return false;
        }

        String ip = IControlApplication.getCurrentDevice().getIp();
        // The lookup key is buyChannel, not channelName. For example, 398 is the 16th entry in the
        // table and maps to 16, while 2 is absent, so the call returns false.
        Integer id = channelIdMap.get(buyChannel);

        if (id == null) {
            Logger.error(TAG, "switchChannel.........id == null");
            return false;
        }

        Logger.info(TAG, "switchChannel.........changeChannel,  ip = " + ip);

        return changeChannelWithRetry(id, ip);
    }

    /**
     * Static but filled from the instance constructor; put() means a number listed twice would
     * keep its later position.
     */
    private static Map<Integer, Integer> channelIdMap = new HashMap<Integer, Integer>();

    // Maps each channel number to its 1-based position in the list
    private void initChannelMap() {

        int[] tvIds = new int[]{
                1, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 398, 400, 422, 423, 888, 399, 401, 2300, 46, 60,
                44, 41, 43, 81, 34, 93, 39, 49, 47, 51, 53, 55, 70, 48, 52, 56, 31, 50, 40, 54, 42, 58, 37, 592, 45, 35,
                59, 69, 129, 558, 484, 416, 65, 38, 36, 57
        };

        int id=1;
        for(int tvid:tvIds){
            channelIdMap.put(tvid, id);
            id++;
        }
    }

    /**
     * Sends the key on a new thread and returns true as soon as a device exists, without waiting
     * for the send to finish.
     */
    private boolean sendRemoteKey(final int rkey) {
        final OttDevice ottDevice = IControlApplication.getCurrentDevice();
        if (ottDevice == null) {
            return false;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                ottDevice.sendKeyCode(rkey);
            }
        }).start();

        return true;
    }

    private boolean changeChannelWithRetry(final int id, final String ip) {
        long currentTime = System.currentTimeMillis();

        // A call within 2000 ms of the last accepted switch sends nothing yet still returns true.
        if (currentTime - lastSwitchTime < 2000) {
            return true;
        }

        if (IControlApplication.getCurrentDevice() == null) {
            return false;
        }

        if (!isTvLiveRunning()) {
            showTvHomeTip();
            return false;
        }

        // The timestamp is recorded before any network work, so the debounce counts from when the
        // request started, even if it later fails.
        lastSwitchTime = currentTime;

        // The params text is concatenated straight into the query. For id 16 the URL ends
        // "channel_num:16}".
        final String url = "http://" + ip + ":" + OttDevice.portOf(4000) + "/changeChannel?"
                + "params={token:abcde, channel_num:" + id + "}";
        Log.e(TAG, url);

        new Thread(new Runnable() {
            public void run() {
                URL urlObj;

                try {
                    urlObj = new URL(url);
                } catch (Exception e1) {
                    return;
                }

                HttpURLConnection urlConn = null;

                try {
                    urlConn = (HttpURLConnection) urlObj.openConnection();
                } catch (Exception e) {
                    return;
                }

                try {
                    OttDevice currentDevice = IControlApplication.getCurrentDevice();
                    // The live-TV app is launched before the first request, so its server is asked
                    // to switch while it is coming up.
                    currentDevice.launchApp("com.elinkway.tvlive2");

                    urlConn.setConnectTimeout(8 * 1000);

                    urlConn.setRequestProperty("accept", "*/*");
                    urlConn.setRequestProperty("connection", "Keep-Alive");
                    urlConn.setRequestProperty("user-agent",
                            "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");

                    urlConn.setDoInput(true);
                    urlConn.setDoOutput(true);

                    urlConn.connect();

                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(urlConn.getInputStream()));

                    // Only the first response line is read and parsed as JSON; a missing "retcode"
                    // key throws and lands in the catch below.
                    String line = reader.readLine();

                    urlConn.disconnect();

                    JSONObject retObj = new JSONObject(line);
                    String retcode = retObj.getString("retcode");
                    // On this code the worker relaunches the app and blocks for 8 seconds on its
                    // own thread, not the caller's. It then sends a single follow-up request whose
                    // reply is not checked.
                    if (retcode.equals("4001")) {
                        currentDevice.launchApp("com.elinkway.tvlive2");

                        Thread.sleep(8 * 1000);

                        sendChannelChange(id, ip);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    Logger.error(TAG, "changeChannel.....!!!!!!!!!!!!!!!!!!!!!!..");

                } finally {
                    urlConn.disconnect();
                }
            }
        }).start();

        // True here means only that the request thread was started, not that the channel changed.
        return true;
    }

    /**
     * Runs on the calling thread and blocks it, with a 3 s connect timeout. It sends params as
     * quoted JSON with an empty token, reads the reply line and discards it, and swallows every
     * failure.
     */
    private void sendChannelChange(int id, String ip) {
        String url = "http://" + ip + ":" + OttDevice.portOf(4000) + "/changeChannel?" + "params={\"token\":\"\",\"channel_num\":\"" + id + "\"}";
        URL urlObj;

        try {
            urlObj = new URL(url);
        } catch (Exception e1) {
            return;
        }

        HttpURLConnection urlConn = null;

        try {
            urlConn = (HttpURLConnection) urlObj.openConnection();
        } catch (Exception e) {
            return;
        }

        try {
            urlConn.setConnectTimeout(3 * 1000);

            urlConn.setRequestProperty("accept", "*/*");
            urlConn.setRequestProperty("connection", "Keep-Alive");
            urlConn.setRequestProperty("user-agent",
                    "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");

            urlConn.setDoInput(true);
            urlConn.setDoOutput(true);

            urlConn.connect();

            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(urlConn.getInputStream()));

            reader.readLine();

            urlConn.disconnect();
        } catch (Exception e) {

        } finally {
            urlConn.disconnect();
        }

    }

}//end class
