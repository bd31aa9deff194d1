package com.ixtetro.plug.impl;

import android.content.Context;

import com.ixtetro.wifi.plug.WifiPlug;

/**
 * Connects to a plug that is not on the phone's network, through the plug host.
 */
public class PlugClient {

    private PlugClient() {
    }

    public static PlugSyncClient connectPlug(String token, WifiPlug plug, Context context) {
        return new PlugSyncClient(token, plug, context);
    }
}
