/*
 * Reports a connect attempt's result code with the plug's details.
 */
package com.tiaqiaa.plug;

import com.ixtetro.plug.bean.PlugInfo;

public interface ConnectCallbacks {

    interface ConnectCallback {
        void onConnectResult(int code, PlugInfo plugInfo);
    }
}
