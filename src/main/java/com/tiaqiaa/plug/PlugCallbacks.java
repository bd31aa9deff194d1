package com.tiaqiaa.plug;

import com.ixtetro.network.service.PlugNetworkCallbacks;
import com.ixtetro.plug.bean.PlugDeviceInfo;
import com.ixtetro.plug.bean.PlugSignal;
import com.ixtetro.plug.bean.RfPlugItem;

import java.util.List;

/**
 * A connected Wi-Fi plug and the results of its commands. Every listener takes the int code as
 * its first argument; 0 is success.
 *
 * Some listeners are known to the screens under two method names. The plug calls the first one;
 * its default hands the result to the second, so either may be overridden.
 */
public interface PlugCallbacks {

    /**
     * Stores the IR signals on key index of the plug.
     */
    void send(List<PlugSignal> signals, int index, int type, String name, Callback callback);

    interface Callback {
        default void onResult(int code) {
            onOperationResult(code);
        }

        default void onOperationResult(int code) {
        }
    }

    interface OnPlugInfoListener {
        default void onPlugInfo(int code, PlugDeviceInfo info) {
            onResult(code, info);
        }

        default void onResult(int code, PlugDeviceInfo info) {
        }
    }

    /**
     * A class, not an interface: PlugStateCallback extends it.
     */
    abstract class OnPlugStatusListener {
        public void onPlugStatus(int code, boolean power, boolean usb, boolean wifi) {
            onQueryResult(code, power, usb, wifi);
        }

        public void onQueryResult(int code, boolean power, boolean usb, boolean wifi) {
        }
    }

    /**
     * Same callback as PlugNetworkCallbacks.ResultCallback.
     */
    interface ResultCallback extends PlugNetworkCallbacks.ResultCallback {
    }

    interface RfListCallback {
        default void onRfListResult(int code, List<RfPlugItem> items) {
            onResult(code, items);
        }

        default void onResult(int code, List<RfPlugItem> items) {
        }
    }
}
