/*
 * Callback telling whether binding a found Wi-Fi plug succeeded.
 */
package com.ixtetro.wifi.plug;

public interface WifiPlugListeners {

    interface ConnectListener {
        void onConnect(boolean ok);
    }
}
