/*
 * Queries the status of the plug at index through WifiPlugApi, using the given token, and hands
 * the reply to PlugStateCallback. The callback carries nextIndex back to the activity.
 */
package com.ixtetro.icontrol;

import android.os.Process;

import com.ixtetro.wifi.plug.WifiPlug;
import com.ixtetro.wifi.plug.WifiPlugApi;

import java.util.List;

class PlugStateTask
implements Runnable {
    final SceneRemoteSettingSyncActivity activity;
    final String token;
    final List plugs;
    final int index;
    final int nextIndex;

    PlugStateTask(SceneRemoteSettingSyncActivity activity, String token, List plugs, int index, int nextIndex) {
        this.activity = activity;
        this.token = token;
        this.plugs = plugs;
        this.index = index;
        this.nextIndex = nextIndex;
    }

    @Override
    public void run() {
        // Priority 10 is Android's background level, so the query does not compete with the UI
        // thread.
        Process.setThreadPriority(10);
        WifiPlugApi.create(this.token, (WifiPlug)this.plugs.get(this.index), this.activity.getApplicationContext()).queryStatus(new PlugStateCallback(this));
    }
}
