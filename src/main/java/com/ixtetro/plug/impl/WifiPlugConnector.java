package com.ixtetro.plug.impl;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixtetro.plug.bean.PlugInfo;
import com.ixtetro.wifi.WifiUtils;
import com.ixtetro.wifi.plug.WifiPlug;
import com.ixtetro.wifi.plug.WifiPlugApi;
import com.tiaqiaa.plug.ConnectCallbacks;
import com.tiaqiaa.plug.PlugListeners;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds plugs on the phone's Wi-Fi, and connects to a U-bang in direct mode (the phone on the
 * gateway's own access point). Both talk to the plug host; close() ends a search still waiting.
 */
public class WifiPlugConnector {

    /**
     * Plugs answer a search within this time.
     */
    private static final int SEARCH_TIMEOUT = 5000;

    private final Context context;
    private volatile Socket socket;

    public WifiPlugConnector(Context context) {
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    /**
     * Asks every plug on the phone's network to answer; the listener gets code 0 with the plugs
     * that answered, on the search thread.
     */
    public void search(final PlugListeners.PlugSearchListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject request = new JSONObject();
                request.put("cmd", "search");
                request.put("ssid", WifiUtils.getSsid(context));
                JSONObject reply = exchange(request, SEARCH_TIMEOUT);
                int code = reply.getIntValue("code");
                // read as WifiPlug: a gateway offering its access point tells its category and ssid
                List<PlugInfo> plugs = code == WifiPlugApi.CODE_OK ? new ArrayList<PlugInfo>(JSON.parseArray(reply.getString("data"), WifiPlug.class)) : null;
                listener.onSearchResult(code, plugs);
            }
        }).start();
    }

    /**
     * Direct mode: the gateway with this mac, reached on its own access point, joins the user's
     * network ssid and answers what it is (token, name, types). Runs on the caller's thread.
     */
    public void connect(String mac, String ssid, ConnectCallbacks.ConnectCallback callback) {
        JSONObject request = new JSONObject();
        request.put("cmd", "direct_connect");
        request.put("mac", mac);
        request.put("ssid", ssid);
        JSONObject reply = exchange(request, 8000);
        int code = reply.getIntValue("code");
        callback.onConnectResult(code, code == WifiPlugApi.CODE_OK ? reply.getObject("data", PlugInfo.class) : null);
    }

    private JSONObject exchange(JSONObject request, int timeout) {
        JSONObject reply = new JSONObject();
        Socket own = null;
        try {
            own = WifiPlugApi.openSocket(context, timeout);
            synchronized (this) {
                socket = own;
            }
            WifiPlugApi.writeLine(own, request);
            String line = WifiPlugApi.reader(own).readLine();
            if (line != null) {
                reply = JSON.parseObject(line);
            } else {
                reply.put("code", WifiPlugApi.ERROR_UNREACHABLE);
            }
        } catch (SocketTimeoutException e) {
            reply.put("code", WifiPlugApi.ERROR_TIMEOUT);
        } catch (IOException e) {
            reply.put("code", WifiPlugApi.ERROR_UNREACHABLE);
        } finally {
            release(own);
        }
        return reply;
    }

    private void release(Socket own) {
        synchronized (this) {
            if (socket == own) {
                socket = null;
            }
        }
        if (own != null) {
            try {
                own.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    public void close() {
        Socket s;
        synchronized (this) {
            s = socket;
            socket = null;
        }
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
