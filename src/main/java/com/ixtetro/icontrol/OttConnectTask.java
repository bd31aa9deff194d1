/*
 * A background job started by onCreateView. It schedules the tab pager build on the given handler
 * after 400 ms, clears the fragment's pending flag so that ottHandler acts on messages, connects
 * the shared current device with that handler, and registers the device app-wide.
 */
package com.ixtetro.icontrol;

import android.os.Handler;
import android.view.View;

import com.elnotra.app.IControlApplication;

class OttConnectTask implements Runnable {
    final WifiManageFragment fragment;
    final Handler handler;
    final View contentView;

    OttConnectTask(WifiManageFragment fragment, Handler handler, View view) {
        this.fragment = fragment;
        this.handler = handler;
        this.contentView = view;
    }

    @Override
    public void run() {
        try {
            // The delayed post is queued before the connect, so the pager still gets built if the
            // connect throws. Any exception in this block is swallowed.
            this.handler.postDelayed(new InitTabsTask(this), 400);
            WifiManageFragment.setOttConnectPending(this.fragment, false);
            WifiManageFragment.currentDevice.getOtt().connect(WifiManageFragment.getOttHandler(this.fragment));
            IControlApplication.setCurrentDevice(WifiManageFragment.currentDevice.getOtt());
        } catch (Exception e) {
        }
    }
}
