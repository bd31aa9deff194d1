package com.ixtetro.wifi.plug;

/**
 * Setting up Wi-Fi plugs: the answer of sending the Wi-Fi name and password to plugs waiting to
 * join a network.
 */
public interface IWifiPlugManager {

    interface WifiPlugCallback {
        void onResult(boolean result);
    }
}
