package com.elnotra.ott;

import android.os.Handler;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.elnotra.tuzi.entity.VideoSource;
import com.elnotra.util.SharedPrefsHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * A TV box found on the local network. Commands go to the helper app on the box, which answers
 * HTTP GET requests on port 12104 of the form "/?action=name&amp;arg=value" (the same helper that
 * answers "action=list" with its app list). The box kind (yun, adb, xm, hw, letv) picks the key
 * sender used by the remote page.
 */
public class OttDevice {
    private static final String TAG = "OttDevice";

    private static final int HELPER_PORT = 12104;

    private static final String TYPE_YUN = "yun";
    private static final String TYPE_ADB = "adb";
    private static final String TYPE_XM = "xm";
    private static final String TYPE_HW = "hw";
    private static final String TYPE_LETV = "letv";

    /**
     * Asked for when the box wants a verification code before an install; the code typed by the
     * user is submitted with the handler that gets the connection messages.
     */
    public interface VeriCodeCallback {
        void submit(String code, Handler handler);
    }

    private String id;
    private String name;
    private String ip;
    private String type;

    private boolean adbConnected;
    private boolean connecting;
    private boolean serverStarted;
    private List<AppItem> commonAppList = new ArrayList<AppItem>();

    public OttDevice() {
    }

    /**
     * The port of a box service that the code names by its fixed port (4000 channel change, 7890
     * helper upload, 12104 helper, 7778 mouse): the preference "ott_port_" + that port when set,
     * else the fixed port itself.
     */
    public static int portOf(int fixedPort) {
        return SharedPrefsHelper.getInstance().getPreferences().getInt("ott_port_" + fixedPort, fixedPort);
    }

    public OttDevice(String id, String name, String ip, String type) {
        this.id = id;
        this.name = name;
        this.ip = ip;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    /**
     * The box id, used to keep per-box settings apart.
     */
    public String getUniqueId() {
        return id;
    }

    public String getDeviceId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDeviceName() {
        return name;
    }

    /**
     * The name, or the IP address for a box that reported no name.
     */
    public String getDisplayName() {
        return name == null || name.length() == 0 ? ip : name;
    }

    public String getIp() {
        return ip;
    }

    public String getAddress() {
        return ip;
    }

    public boolean isYun() {
        return TYPE_YUN.equals(type);
    }

    public boolean isAdb() {
        return TYPE_ADB.equals(type);
    }

    public boolean isXm() {
        return TYPE_XM.equals(type);
    }

    public boolean isHw() {
        return TYPE_HW.equals(type);
    }

    public boolean isLeTv() {
        return TYPE_LETV.equals(type);
    }

    public boolean isAdbConnected() {
        return adbConnected;
    }

    public void setAdbConnected(boolean adbConnected) {
        this.adbConnected = adbConnected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    /**
     * True once the helper on the box has answered.
     */
    public boolean isReady() {
        return serverStarted;
    }

    public void setServerStarted(boolean serverStarted) {
        this.serverStarted = serverStarted;
    }

    /**
     * The helper is running, so mouse and text input are open to the app.
     */
    public boolean isOpen() {
        return serverStarted;
    }

    public boolean isMouseSupported() {
        return serverStarted || isAdb();
    }

    /**
     * Keys can be sent to every known box kind, through its own sender.
     */
    public boolean supportsRemote() {
        return type != null;
    }

    public boolean supportsApp() {
        return isAdb() || serverStarted;
    }

    public boolean supportsVideo() {
        return serverStarted;
    }

    /**
     * Whether an app can be taken as present when the box gave no app list.
     */
    public boolean isAppAvailableByDefault() {
        return isAdb();
    }

    /**
     * The apps last listed by the helper; empty until the box has been reached.
     */
    public List<AppItem> getCommonAppList() {
        return commonAppList;
    }

    /**
     * Reaches the helper from a worker thread and reports on the handler: 400 when it starts, 200
     * when the helper answered (its app list is kept), 300 when the box could not be reached.
     */
    public void connect(Handler handler) {
        connecting = true;
        handler.sendEmptyMessage(400);
        String reply = startServer(handler);
        connecting = false;
        if (reply != null) {
            serverStarted = true;
            handler.sendEmptyMessage(200);
        } else {
            handler.sendEmptyMessage(300);
        }
    }

    /**
     * Asks the helper for its app list. When it does not answer, the helper package is pushed to
     * the box (500 is posted meanwhile) and asked once more. Returns the helper's reply, or null
     * when it still does not answer.
     */
    public String startServer(Handler handler) {
        String reply = request("action=list");
        if (reply == null) {
            handler.sendEmptyMessage(500);
            if (TvHelperInstaller.pushServerApk(ip)) {
                reply = request("action=list");
            }
        }
        if (reply != null) {
            loadAppList(reply);
        }
        return reply;
    }

    private void loadAppList(String reply) {
        try {
            List<RemoteAppInfo> infos = JSON.parseArray(reply, RemoteAppInfo.class);
            List<AppItem> apps = new ArrayList<AppItem>();
            if (infos != null) {
                for (RemoteAppInfo info : infos) {
                    AppItem app = new AppItem(info.getPkg());
                    app.setName(info.getLabel());
                    app.setVersion(info.getVersion());
                    app.setInstalled(true);
                    apps.add(app);
                }
            }
            commonAppList = apps;
        } catch (Exception e) {
            Log.e(TAG, "bad app list from " + ip);
        }
    }

    public boolean sendKeyCode(int keyCode) {
        return request("action=key&code=" + keyCode) != null;
    }

    public boolean sendText(String text) {
        return request("action=text&text=" + encode(text)) != null;
    }

    public boolean inputText(String text) {
        return sendText(text);
    }

    public boolean clickMouse() {
        return request("action=click") != null;
    }

    public boolean openApp(String packageName) {
        return request("action=open&pkg=" + encode(packageName)) != null;
    }

    public boolean launchApp(String packageName) {
        return openApp(packageName);
    }

    public boolean installApp(String url, String name) {
        return request("action=install&url=" + encode(url) + "&name=" + encode(name)) != null;
    }

    public boolean installApk(String url, String name) {
        return installApp(url, name);
    }

    /**
     * Hands a play request (JSON of the episode) to the box's video app.
     */
    public boolean playVideo(String playJson) {
        return request("action=play&data=" + encode(playJson)) != null;
    }

    /**
     * Opens a link of the given video source on the box.
     */
    public boolean openVideo(VideoSource source, String url) {
        int sourceValue = source == null ? VideoSource.TUZI.getValue() : source.getValue();
        return request("action=video&source=" + sourceValue + "&url=" + encode(url)) != null;
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * One GET to the helper. Returns the reply body, or null when the box did not answer with 200.
     */
    private String request(String query) {
        if (ip == null) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            URL url = new URL("http://" + ip + ":" + portOf(HELPER_PORT) + "/?" + query);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(3 * 1000);
            conn.setReadTimeout(5 * 1000);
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
            return sb.toString();
        } catch (Exception e) {
            Log.e(TAG, "request to " + ip + " failed: " + query);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
