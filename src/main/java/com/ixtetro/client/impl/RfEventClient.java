package com.ixtetro.client.impl;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixtetro.icontrol.entity.DeviceConfig;
import com.ixtetro.icontrol.entity.RfSecurityEvent;

import app.callback.IconCallback;

/**
 * The alarm events of a gateway's RF security devices, newest first and a page at a time, and
 * the gateway's alarm settings. Success is code 0.
 */
public class RfEventClient extends BaseClient {

    /** Events per page; the event lists stop asking for more after a shorter page. */
    private static final int PAGE_SIZE = 30;

    public RfEventClient(Context context) {
        super(context);
    }

    /**
     * One page (from 0) of the events of the gateway device; with an address, only the events of
     * that RF device.
     */
    public void getSecurityEvents(String device, byte[] rfDevice, int pageIndex, final IconCallback.RfEventsCallback callback) {
        post("rfevent/getSecurityEvents", body("device", device, "rf_device", rfDevice, "page", pageIndex, "page_size", PAGE_SIZE),
                new Answer() {
                    @Override
                    public void onAnswer(int code, String msg, JSONObject reply) {
                        callback.onRfEvents(code, code == 0 ? JSON.parseArray(reply.getString("data"), RfSecurityEvent.class) : null);
                    }
                });
    }

    public void loadSecuritySetting(String device, final IconCallback.FetchCallback callback) {
        post("rfevent/loadSecuritySetting", body("device", device), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                JSONObject data = code == 0 ? reply.getJSONObject("data") : null;
                callback.onConfigFetched(code, data == null ? null : data.toJavaObject(DeviceConfig.class));
            }
        });
    }

    public void saveSecuritySetting(DeviceConfig setting, final IconCallback.SaveCallback2 callback) {
        post("rfevent/saveSecuritySetting", setting, new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onSaved(code);
            }
        });
    }
}
