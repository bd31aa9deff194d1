package com.ixtetro.wifi.plug;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elnotra.rfdevice.RfCommandCallback;
import com.elnotra.rfdevice.RfResponseListener;
import com.elnotra.rfdevice.RfSender;
import com.ixtetro.client.impl.LoginClient;
import com.ixtetro.plug.bean.PlugDeviceInfo;
import com.ixtetro.plug.bean.PlugSignal;
import com.ixtetro.plug.bean.PlugTimer;
import com.ixtetro.plug.bean.RfPlugItem;
import com.ixtetro.plug.impl.PlugSyncClient;
import com.ixtetro.remote.entity.UserInfo;
import com.tiaqiaa.plug.PlugCallbacks;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The commands of one Wi-Fi plug or U-bang gateway: device info, power state, name, firmware,
 * over-heat limit, IR keys, timers, and the RF sub-devices and security of a gateway.
 *
 * Every command is one line of JSON sent over a TCP connection to the plug's host (the setting
 * "plug_host", host:port) with the user's token and the plug's token; the plug answers one line
 * {"code": n, "data": ...}. Code 0 is success, 1002 a timeout, 1003 a plug that cannot be reached.
 * Called from a worker thread a command runs there and answers there; called from the main thread
 * it runs on a worker and answers on the main thread.
 */
public class WifiPlugApi implements PlugCallbacks, RfSender {

    private static final String TAG = "WifiPlugApi";

    public static final String PREF_PLUG_HOST = "plug_host";
    public static final String DEFAULT_PLUG_HOST = "127.0.0.1:8899";

    public static final int CODE_OK = 0;
    public static final int ERROR_REFUSED = 1001;
    public static final int ERROR_TIMEOUT = 1002;
    public static final int ERROR_UNREACHABLE = 1003;

    private static final int CONNECT_TIMEOUT = 3000;
    private static final int READ_TIMEOUT = 8000;

    private static final Map<String, WifiPlugApi> instances = new HashMap<>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final String token;
    private final WifiPlug plug;
    private final Context context;
    private volatile boolean connected;
    /**
     * Commands to one plug go out one after the other, in the order they were given.
     */
    private final ExecutorService executor = new ThreadPoolExecutor(0, 1, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, TAG);
            thread.setDaemon(true);
            return thread;
        }
    });

    public WifiPlugApi(String token, WifiPlug plug, Context context) {
        this.token = token;
        this.plug = plug;
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    public static WifiPlugApi create(String token, WifiPlug plug, Context context) {
        return new WifiPlugApi(token, plug, context);
    }

    public static WifiPlugApi createApi(String token, WifiPlug plug, Context context) {
        return create(token, plug, context);
    }

    /**
     * One api per plug token, kept while the user stays the same.
     */
    public static WifiPlugApi getInstance(String token, WifiPlug plug, Context context) {
        synchronized (instances) {
            String key = plug.getToken();
            WifiPlugApi api = instances.get(key);
            if (api == null || api.plug != plug || (api.token == null ? token != null : !api.token.equals(token))) {
                api = create(token, plug, context);
                instances.put(key, api);
            }
            return api;
        }
    }

    /**
     * Binds the plug to the user and reads its device info when enqueued.
     */
    public static PlugSyncClient bindPlug(String token, WifiPlug plug, Context context) {
        return new PlugSyncClient(token, plug, context);
    }

    /**
     * The token of the logged-in user, or null.
     */
    public static String userToken(Context context) {
        UserInfo user = LoginClient.getUserInfo(context);
        return user == null ? null : user.getToken();
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * host:port of the plugs, from the default preferences.
     */
    public static InetSocketAddress getPlugAddress(Context context) {
        String host = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_PLUG_HOST, DEFAULT_PLUG_HOST);
        int colon = host.lastIndexOf(':');
        return new InetSocketAddress(host.substring(0, colon), Integer.parseInt(host.substring(colon + 1)));
    }

    /**
     * Opens a connection to the plug host; the caller closes it.
     */
    public static Socket openSocket(Context context, int readTimeout) throws IOException {
        Socket socket = new Socket();
        socket.connect(getPlugAddress(context), CONNECT_TIMEOUT);
        socket.setSoTimeout(readTimeout);
        return socket;
    }

    public static void writeLine(Socket socket, JSONObject message) throws IOException {
        OutputStream out = socket.getOutputStream();
        out.write((message.toJSONString() + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    public static BufferedReader reader(Socket socket) throws IOException {
        return new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
    }

    /**
     * Sends one command and waits for the answer: {"code": n, "data": ...}.
     */
    public static JSONObject call(Context context, JSONObject request, int readTimeout) {
        JSONObject reply;
        boolean opened = false;
        try (Socket socket = openSocket(context, readTimeout)) {
            opened = true;
            writeLine(socket, request);
            String line = reader(socket).readLine();
            reply = line == null ? null : JSON.parseObject(line);
            if (reply == null) {
                reply = answer(ERROR_UNREACHABLE);
            }
        } catch (SocketTimeoutException e) {
            reply = answer(opened ? ERROR_TIMEOUT : ERROR_UNREACHABLE);
        } catch (IOException e) {
            Log.e(TAG, "plug host not reachable: " + e);
            reply = answer(ERROR_UNREACHABLE);
        }
        return reply;
    }

    private static JSONObject answer(int code) {
        JSONObject o = new JSONObject();
        o.put("code", code);
        return o;
    }

    JSONObject request(String cmd, Object... args) {
        return request(READ_TIMEOUT, cmd, args);
    }

    JSONObject request(int readTimeout, String cmd, Object... args) {
        JSONObject req = new JSONObject();
        req.put("cmd", cmd);
        req.put("user", token);
        req.put("token", plug == null ? null : plug.getToken());
        for (int i = 0; i + 1 < args.length; i += 2) {
            req.put((String) args[i], args[i + 1]);
        }
        JSONObject reply = call(context, req, readTimeout);
        int code = reply.getIntValue("code");
        connected = code != ERROR_UNREACHABLE;
        return reply;
    }

    /**
     * Runs the work here when off the main thread; from the main thread on a worker, with the
     * answer posted back to the main thread.
     */
    private void run(final Command command) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            command.reply(command.execute());
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final JSONObject reply = command.execute();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        command.reply(reply);
                    }
                });
            }
        });
    }

    private abstract class Command {
        abstract JSONObject execute();

        abstract void reply(JSONObject reply);
    }

    private void simple(final String cmd, final Callback callback, final Object... args) {
        run(new Command() {
            @Override
            JSONObject execute() {
                return request(cmd, args);
            }

            @Override
            void reply(JSONObject reply) {
                if (callback != null) {
                    callback.onResult(reply.getIntValue("code"));
                }
            }
        });
    }

    // ---- device info and state ----

    public void getDeviceInfo(final OnPlugInfoListener listener) {
        run(new Command() {
            @Override
            JSONObject execute() {
                return request("info");
            }

            @Override
            void reply(JSONObject reply) {
                int code = reply.getIntValue("code");
                PlugDeviceInfo info = code == CODE_OK ? reply.getObject("data", PlugDeviceInfo.class) : null;
                listener.onPlugInfo(code, info);
            }
        });
    }

    public void requestDeviceInfo(OnPlugInfoListener listener) {
        getDeviceInfo(listener);
    }

    public void getStatus(final OnPlugStatusListener listener) {
        run(new Command() {
            @Override
            JSONObject execute() {
                return request("status");
            }

            @Override
            void reply(JSONObject reply) {
                int code = reply.getIntValue("code");
                JSONObject data = reply.getJSONObject("data");
                if (code == CODE_OK && data != null) {
                    listener.onPlugStatus(code, data.getBooleanValue("power"), data.getBooleanValue("usb"), data.getBooleanValue("wifi"));
                } else {
                    listener.onPlugStatus(code, false, false, false);
                }
            }
        });
    }

    public void queryStatus(OnPlugStatusListener listener) {
        getStatus(listener);
    }

    public void rename(String name, Callback callback) {
        simple("rename", callback, "name", name);
    }

    /**
     * Switches the plug's socket on or off.
     */
    public void setPower(boolean on, Callback callback) {
        simple("power", callback, "power", on);
    }

    /**
     * The security of a U-bang gateway's sensors: 1 armed, 0 disarmed, 2 its custom alarms.
     */
    public void setSecurity(int type, Callback callback) {
        simple("security", callback, "type", type);
    }

    /**
     * Over-heat limit in tenths of a degree.
     */
    public void setSuperheatTemp(int temp, final ResultCallback callback) {
        run(new Command() {
            @Override
            JSONObject execute() {
                return request("superheat", "temp", temp);
            }

            @Override
            void reply(JSONObject reply) {
                callback.onResult(reply.getIntValue("code"));
            }
        });
    }

    /**
     * The constant-temperature task: the plug keeps the room at temp (tenths of a degree).
     */
    public void setConstTemp(boolean enable, int temp, Callback callback) {
        simple("const_temp", callback, "enable", enable, "temp", temp);
    }

    // ---- firmware ----

    public void upgrade(String url, String version, Callback callback) {
        simple("upgrade", callback, "url", url, "version", version);
    }

    public void upgradeFirmware(String url, String version, Callback callback) {
        upgrade(url, version, callback);
    }

    public void updateFirmware(String url, String version, Callback callback) {
        upgrade(url, version, callback);
    }

    // ---- IR keys ----

    @Override
    public void send(List<PlugSignal> signals, int index, int type, String name, Callback callback) {
        JSONArray list = new JSONArray();
        if (signals != null) {
            for (PlugSignal signal : signals) {
                JSONObject o = new JSONObject();
                o.put("freq", signal.getFreq());
                o.put("data", signal.getData() == null ? null : Base64.encodeToString(signal.getData(), Base64.NO_WRAP));
                list.add(o);
            }
        }
        simple("ir_store", callback, "index", index, "type", type, "name", name, "signals", list);
    }

    /**
     * Has the plug send one IR signal now, encoded as the stored keys' signals are.
     */
    public void sendIr(int freq, byte[] data, Callback callback) {
        simple("ir_send", callback, "freq", freq, "data", data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP));
    }

    /**
     * The names of the IR keys stored on the plug, by key index.
     */
    public void loadIrKeys(final IrKeysCallback callback) {
        run(new Command() {
            @Override
            JSONObject execute() {
                return request("ir_keys");
            }

            @Override
            void reply(JSONObject reply) {
                int code = reply.getIntValue("code");
                Map<Integer, String> names = new HashMap<>();
                JSONObject data = reply.getJSONObject("data");
                if (code == CODE_OK && data != null) {
                    for (String index : data.keySet()) {
                        names.put(Integer.valueOf(index), data.getString(index));
                    }
                }
                callback.onIrKeys(code, names);
            }
        });
    }

    public interface IrKeysCallback {
        void onIrKeys(int code, Map<Integer, String> names);
    }

    // ---- timers ----

    /**
     * The timers stored on the plug, or null when it did not answer (code in the callback).
     */
    public void loadTimers(final TimerListCallback callback) {
        run(new Command() {
            @Override
            JSONObject execute() {
                return request("timers");
            }

            @Override
            void reply(JSONObject reply) {
                int code = reply.getIntValue("code");
                callback.onTimers(code, code == CODE_OK ? JSON.parseArray(reply.getString("data"), PlugTimer.class) : null);
            }
        });
    }

    /**
     * Stores the timer; id_seq 0 makes a new one, the plug numbers it and answers the number.
     */
    public void saveTimer(final PlugTimer timer, final TimerSaveCallback callback) {
        run(new Command() {
            @Override
            JSONObject execute() {
                return request("timer_set", "timer", JSON.parseObject(JSON.toJSONString(timer)));
            }

            @Override
            void reply(JSONObject reply) {
                callback.onSaved(reply.getIntValue("code"), reply.getIntValue("data"));
            }
        });
    }

    public interface TimerSaveCallback {
        void onSaved(int code, int idSeq);
    }

    public void deleteTimer(int idSeq, Callback callback) {
        simple("timer_delete", callback, "id_seq", idSeq);
    }

    public interface TimerListCallback {
        void onTimers(int code, List<PlugTimer> timers);
    }

    // ---- RF sub-devices (gateway) ----

    public void listRfDevices(final RfListCallback callback) {
        run(new Command() {
            @Override
            JSONObject execute() {
                return request("rf_list");
            }

            @Override
            void reply(JSONObject reply) {
                int code = reply.getIntValue("code");
                List<RfPlugItem> items = code == CODE_OK ? JSON.parseArray(reply.getString("data"), RfPlugItem.class) : null;
                callback.onRfListResult(code, items);
            }
        });
    }

    public void loadRfDevices(RfListCallback callback) {
        listRfDevices(callback);
    }

    /**
     * Waits (up to the given seconds) for an RF device of the type to be triggered near the
     * gateway and answers it, or a non-zero code when none was.
     */
    public void catchRfDevice(int type, int seconds, final RfCatchCallback callback) {
        run(new Command() {
            @Override
            JSONObject execute() {
                return request(seconds * 1000 + READ_TIMEOUT, "rf_catch", "type", type, "seconds", seconds);
            }

            @Override
            void reply(JSONObject reply) {
                int code = reply.getIntValue("code");
                callback.onCaught(code, code == CODE_OK ? reply.getObject("data", RfPlugItem.class) : null);
            }
        });
    }

    public interface RfCatchCallback {
        void onCaught(int code, RfPlugItem item);
    }

    public void sendRfCommand(int type, byte[] cmd, int freq, byte[] mac, Callback callback) {
        simple("rf_send", callback, "type", type, "freq", freq, "packet", encode(cmd), "address", encode(mac));
    }

    public void removeDevice(int type, byte[] address, int freq, Callback callback) {
        simple("rf_remove", callback, "type", type, "freq", freq, "address", encode(address));
    }

    private static String encode(byte[] bytes) {
        return bytes == null ? null : Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    @Override
    public void send(byte[] cmd) {
        sendRfCommand(0, cmd, 0, null, null);
    }

    @Override
    public void sendQuery(final byte[] cmd, final RfCommandCallback callback) {
        run(new Command() {
            @Override
            JSONObject execute() {
                return request("rf_send", "packet", encode(cmd), "query", true);
            }

            @Override
            void reply(JSONObject reply) {
                int code = reply.getIntValue("code");
                String data = reply.getString("data");
                // 1 is the failure code the RF commands test for
                if (code != CODE_OK || data == null) {
                    callback.onResult(1, null);
                } else {
                    callback.onResult(0, Base64.decode(data, Base64.NO_WRAP));
                }
            }
        });
    }

    @Override
    public void sendWithFreq(int freq, int code, RfResponseListener listener) {
        sendRfCommand(0, new byte[]{(byte) code}, freq, null, null);
    }
}
