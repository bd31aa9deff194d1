package com.ixtetro.client.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixtetro.icontrol.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * What every client of the app's server shares: a request is a POST of a JSON body to
 * {server}/{route}; the answer is {"code", "msg", "data"}. Requests run on a background thread and
 * the answer is handed to the caller on the main thread. The server's address is the
 * "server_url" preference, or R.string.server_url when it isn't set.
 */
public abstract class BaseClient {

    /** The code handed to callbacks when the server could not be reached or answered nonsense. */
    public static final int ERROR_NETWORK = -1;

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected final Context context;

    protected BaseClient(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    /** The answer of one request: code (0, or the route's own success code, means success), message, data. */
    public interface Answer {
        void onAnswer(int code, String msg, JSONObject reply);
    }

    public static String getServerUrl(Context context) {
        String url = PreferenceManager.getDefaultSharedPreferences(context).getString("server_url", null);
        if (url == null) {
            url = context.getString(R.string.server_url);
        }
        return url.endsWith("/") ? url : url + "/";
    }

    /** Posts body to route; answer runs on the main thread. */
    protected void post(final String route, final Object body, final Answer answer) {
        final String url = getServerUrl(context) + route;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject reply = null;
                try {
                    reply = JSON.parseObject(request(url, JSON.toJSONString(body == null ? new JSONObject() : body)));
                } catch (Exception e) {
                    reply = null;
                }
                final JSONObject result = reply;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (answer == null) {
                            return;
                        }
                        if (result == null) {
                            answer.onAnswer(ERROR_NETWORK, null, new JSONObject());
                        } else {
                            answer.onAnswer(result.getIntValue("code"), result.getString("msg"), result);
                        }
                    }
                });
            }
        });
    }

    /** The answer's data as a list of the type; null when the answer has none. */
    protected static <T> List<T> list(JSONObject reply, Class<T> type) {
        if (reply == null || reply.get("data") == null) {
            return null;
        }
        return JSON.parseArray(JSON.toJSONString(reply.get("data")), type);
    }

    /** The answer's data as one object of the type; null when the answer has none. */
    protected static <T> T object(JSONObject reply, Class<T> type) {
        if (reply == null || reply.get("data") == null) {
            return null;
        }
        return JSON.parseObject(JSON.toJSONString(reply.get("data")), type);
    }

    /** Builds a JSON body from name/value pairs. */
    protected static JSONObject body(Object... pairs) {
        JSONObject o = new JSONObject();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            o.put(String.valueOf(pairs[i]), pairs[i + 1]);
        }
        return o;
    }

    private static String request(String url, String json) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(20000);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        OutputStream os = conn.getOutputStream();
        os.write(json.getBytes(StandardCharsets.UTF_8));
        os.close();
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        in.close();
        conn.disconnect();
        return new String(bos.toByteArray(), StandardCharsets.UTF_8);
    }
}
