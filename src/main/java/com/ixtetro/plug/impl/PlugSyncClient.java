package com.ixtetro.plug.impl;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.ixtetro.plug.bean.PlugDeviceInfo;
import com.ixtetro.wifi.plug.WifiPlug;
import com.ixtetro.wifi.plug.WifiPlugApi;
import com.tiaqiaa.plug.PlugCallbacks;

/**
 * Binds a plug to the user and reads its device info, on a thread of its own. The listener gets
 * the plug's answer code and the info (null when the plug did not answer).
 */
public class PlugSyncClient {

    private final String token;
    private final WifiPlug plug;
    private final Context context;

    public PlugSyncClient(String token, WifiPlug plug, Context context) {
        this.token = token;
        this.plug = plug;
        this.context = context;
    }

    public void enqueue(final PlugCallbacks.OnPlugInfoListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject request = new JSONObject();
                request.put("cmd", "bind");
                request.put("user", token);
                request.put("token", plug == null ? null : plug.getToken());
                JSONObject reply = WifiPlugApi.call(context, request, 8000);
                int code = reply.getIntValue("code");
                PlugDeviceInfo info = code == WifiPlugApi.CODE_OK ? reply.getObject("data", PlugDeviceInfo.class) : null;
                listener.onPlugInfo(code, info);
            }
        }).start();
    }
}
