package com.elnotra.ott;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnotra.util.SharedPrefsHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Shell commands (adb) and the search for TV boxes on the local network. A box is found by asking
 * its helper app "action=info" on the helper port; it answers its id, name and kind. The hosts
 * asked are the box set in the preference "ott_box_host" (when set) and every host of the phone's
 * Wi-Fi subnet. All calls block; run them on a worker thread.
 */
public class CommandExecutor {
    private static final String TAG = "CommandExecutor";

    private static final int HELPER_PORT = 12104;
    private static final int PROBE_TIMEOUT = 800;

    private CommandExecutor() {
    }

    /**
     * Runs a command and returns what it printed (output and errors), or "" when it could not be
     * run.
     */
    public static String execute(String command) {
        StringBuilder sb = new StringBuilder();
        try {
            Process process = new ProcessBuilder(command.split(" ")).redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
            reader.close();
            process.waitFor();
        } catch (Exception e) {
            Log.e(TAG, "execute failed: " + command);
        }
        return sb.toString();
    }

    /**
     * The boxes that answered, the set box first. ip is the phone's Wi-Fi address as WifiManager
     * gives it (first byte lowest); 0 means no Wi-Fi, and then only the set box is asked.
     */
    public static List<OttDevice> discoverDevices(int ip) {
        List<String> hosts = new ArrayList<String>();
        String setHost = SharedPrefsHelper.getInstance().getPreferences().getString("ott_box_host", null);
        if (setHost != null && setHost.length() > 0) {
            hosts.add(setHost);
        }
        if (ip != 0) {
            String subnet = (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + ".";
            String own = subnet + ((ip >> 24) & 0xff);
            for (int i = 1; i < 255; i++) {
                String host = subnet + i;
                if (!host.equals(own) && !hosts.contains(host)) {
                    hosts.add(host);
                }
            }
        }

        List<OttDevice> devices = new ArrayList<OttDevice>();
        if (hosts.isEmpty()) {
            return devices;
        }
        ExecutorService pool = Executors.newFixedThreadPool(Math.min(32, hosts.size()));
        List<Future<OttDevice>> answers = new ArrayList<Future<OttDevice>>();
        for (final String host : hosts) {
            answers.add(pool.submit(() -> probe(host)));
        }
        for (Future<OttDevice> answer : answers) {
            try {
                OttDevice device = answer.get();
                if (device != null) {
                    devices.add(device);
                }
            } catch (Exception e) {
                Log.e(TAG, "probe failed");
            }
        }
        pool.shutdown();
        return devices;
    }

    /**
     * Searches the phone's Wi-Fi network and reports on the handler: message 2 with each box found
     * (obj is the OttDevice), then message 1 when the search is over.
     */
    public static void searchDevices(Context context, Handler handler) {
        int ip = 0;
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            ip = wifiManager.getConnectionInfo().getIpAddress();
        } catch (Exception e) {
            Log.e(TAG, "no wifi address");
        }
        for (OttDevice device : discoverDevices(ip)) {
            Message msg = Message.obtain(handler, 2, device);
            msg.sendToTarget();
        }
        handler.sendEmptyMessage(1);
    }

    /**
     * Asks one host's helper who it is; null when nothing answered.
     */
    private static OttDevice probe(String host) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL("http://" + host + ":" + OttDevice.portOf(HELPER_PORT) + "/?action=info");
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(PROBE_TIMEOUT);
            conn.setReadTimeout(PROBE_TIMEOUT * 2);
            if (conn.getResponseCode() != 200) {
                return null;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            JSONObject info = JSON.parseObject(sb.toString());
            if (info == null) {
                return null;
            }
            return new OttDevice(info.getString("id"), info.getString("name"), host, info.getString("type"));
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
