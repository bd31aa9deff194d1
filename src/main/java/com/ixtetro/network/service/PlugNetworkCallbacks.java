package com.ixtetro.network.service;

import com.ixtetro.plug.bean.PlugDevice;
import com.ixtetro.plug.bean.PlugFirmwareInfo;
import com.ixtetro.plug.bean.PlugInfo;
import com.ixtetro.plug.bean.RfPlugDevice;
import com.ixtetro.plug.bean.SensorData;

import java.util.List;

/**
 * Results of the plug server requests (PlugNetworkService). Every listener takes the int code as
 * its first argument; 0 is success.
 *
 * Some listeners are known to the screens under two method names. The service calls the first
 * one; its default hands the result to the second, so either may be overridden.
 */
public interface PlugNetworkCallbacks {

    interface BindCallback {
        default void onBound(int code) {
            onResult(code);
        }

        default void onResult(int code) {
        }
    }

    interface FirmwareCallback {
        default void onFirmwareInfo(int code, PlugFirmwareInfo info) {
            onResult(code, info);
        }

        default void onResult(int code, PlugFirmwareInfo info) {
        }
    }

    interface OnPlugListListener {
        default void onPlugListResult(int code, List<PlugDevice> plugs) {
            onPlugsLoaded(code, plugs);
        }

        default void onPlugsLoaded(int code, List<PlugDevice> plugs) {
        }
    }

    interface OnPlugNameUploadListener {
        void onNameUploaded(int code);
    }

    interface OnSensorDataListener {
        void onSensorDataLoaded(int code, List<SensorData> sensors);
    }

    interface PlugListCallback {
        void onResult(int code, List<PlugInfo> plugs);
    }

    /**
     * RenameCallback and ResultCallback carry only the code but are distinct types.
     */
    interface RenameCallback {
        void onResult(int code);
    }

    interface ResultCallback {
        void onResult(int code);
    }

    interface RfDevicesCallback {
        void onResult(int code, List<RfPlugDevice> devices);
    }

    interface ShareCallback {
        void onResult(int code, String shareCode, String remoteId, String wifiName, int deviceType);
    }

    interface UploadListener {
        void onUploadResult(int code);
    }
}
