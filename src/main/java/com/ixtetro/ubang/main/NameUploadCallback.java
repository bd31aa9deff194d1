/*
 * Receives the result of uploading a plug's name, records on that plug whether it succeeded, and
 * saves the plug through WifiPlugManager.
 */
package com.ixtetro.ubang.main;

import com.ixtetro.network.service.PlugNetworkCallbacks;
import com.ixtetro.wifi.plug.WifiPlug;
import com.ixtetro.wifi.plug.impl.WifiPlugManager;

class NameUploadCallback implements PlugNetworkCallbacks.OnPlugNameUploadListener {

    final WifiPlugPresenter presenter;
    final WifiPlug wifiPlug;

    NameUploadCallback(WifiPlugPresenter presenter, WifiPlug wifiPlug) {
        this.presenter = presenter;
        this.wifiPlug = wifiPlug;
    }

    @Override
    public void onNameUploaded(int i) {
        // Only result code 10000 marks the name as uploaded. Any other code clears the flag, and
        // both branches save the plug.
        if (i == 10000) {
            wifiPlug.setNameUploaded(true);
            WifiPlugManager.getInstance().updateWifiPlug(wifiPlug);
        } else {
            wifiPlug.setNameUploaded(false);
            WifiPlugManager.getInstance().updateWifiPlug(wifiPlug);
        }
    }
}
