package com.ixtetro.network.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixtetro.client.impl.BaseClient;
import com.ixtetro.plug.bean.PlugDevice;
import com.ixtetro.plug.bean.PlugFirmwareInfo;
import com.ixtetro.plug.bean.PlugInfo;
import com.ixtetro.plug.bean.RfPlugDevice;
import com.ixtetro.plug.bean.SensorData;
import com.ixtetro.wifi.plug.WifiPlug;

import java.util.Date;

/**
 * The account's plugs on the server: the plug list of a user, uploads and names, remote binding,
 * sharing with temporary accounts, firmware info, the RF devices of a gateway and sensor
 * readings. The plug routes answer 10000 on success; every listener gets that code, and the
 * parsed data only on success.
 */
public class PlugNetworkService extends BaseClient {

    private static final int SUCCESS = 10000;

    public PlugNetworkService(Context context) {
        super(context);
    }

    /**
     * The user's plugs of one device type; -1 lists every type.
     */
    public void loadPlugs(int deviceType, String userToken, final PlugNetworkCallbacks.OnPlugListListener listener) {
        post("plug/loadPlugs", body("device_type", deviceType, "user_token", userToken), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                listener.onPlugListResult(code, code == SUCCESS ? JSON.parseArray(reply.getString("data"), PlugDevice.class) : null);
            }
        });
    }

    /**
     * The RF devices caught by all the user's gateways, each as a PlugInfo (address, type, name,
     * icon, time caught), for restoring them on this phone.
     */
    public void requestPlugs(String userToken, final PlugNetworkCallbacks.PlugListCallback callback) {
        post("plug/requestPlugs", body("user_token", userToken), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onResult(code, code == SUCCESS ? JSON.parseArray(reply.getString("data"), PlugInfo.class) : null);
            }
        });
    }

    /**
     * Stores the plug under the user, with the Wi-Fi it was set up on and the user's group.
     */
    public void uploadPlug(PlugInfo plug, String userName, String userToken, String wifiName, String wifiPassword, int group,
                           final PlugNetworkCallbacks.UploadListener listener) {
        JSONObject body = body("user_token", userToken, "user_name", userName,
                "device_token", plug.getToken(), "device_name", plug.getName(),
                "device_type", plug.getDevice_type(), "sub_type", plug.getSub_type(),
                "wifi_name", wifiName, "wifi_password", wifiPassword, "group", group);
        if (plug instanceof WifiPlug) {
            body.put("remote_id", ((WifiPlug) plug).getRemote_id());
        }
        post("plug/uploadPlug", body, new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                listener.onUploadResult(code);
            }
        });
    }

    public void uploadPlugName(String plugToken, String name, final PlugNetworkCallbacks.OnPlugNameUploadListener listener) {
        post("plug/updatePlugName", body("device_token", plugToken, "device_name", name), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                listener.onNameUploaded(code);
            }
        });
    }

    public void updatePlugName(String plugToken, String name, PlugNetworkCallbacks.OnPlugNameUploadListener listener) {
        uploadPlugName(plugToken, name, listener);
    }

    /**
     * Takes the plug off the user's account.
     */
    public void deletePlug(String plugToken, String userToken, final PlugNetworkCallbacks.ResultCallback callback) {
        post("plug/deletePlug", body("device_token", plugToken, "user_token", userToken), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onResult(code);
            }
        });
    }

    /**
     * Records which air-conditioner remote the plug drives.
     */
    public void bindRemote(String plugToken, String remoteId, final PlugNetworkCallbacks.BindCallback callback) {
        post("plug/bindRemote", body("device_token", plugToken, "remote_id", remoteId), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onBound(code);
            }
        });
    }

    /**
     * Asks for a share code that gives a temporary account the plug.
     */
    public void shareWifiPlug(String plugToken, String userToken, final int deviceType, final PlugNetworkCallbacks.ShareCallback callback) {
        post("plug/shareWifiPlug", body("device_token", plugToken, "user_token", userToken, "device_type", deviceType), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                JSONObject data = code == SUCCESS ? reply.getJSONObject("data") : null;
                if (data == null) {
                    callback.onResult(code, null, null, null, deviceType);
                } else {
                    callback.onResult(code, data.getString("code"), data.getString("remote_id"), data.getString("wifi_name"),
                            data.getIntValue("device_type"));
                }
            }
        });
    }

    /**
     * The other accounts that hold the plug (name, group, time added); group 3 is a temporary
     * account.
     */
    public void getSharedPlugs(String plugToken, String userToken, final PlugNetworkCallbacks.PlugListCallback callback) {
        post("plug/getSharedPlugs", body("device_token", plugToken, "user_token", userToken), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onResult(code, code == SUCCESS ? JSON.parseArray(reply.getString("data"), PlugInfo.class) : null);
            }
        });
    }

    /**
     * The newest firmware for a device type and sub type.
     */
    public void fetchFirmwareInfo(int deviceType, int subType, final PlugNetworkCallbacks.FirmwareCallback callback) {
        post("plug/firmwareInfo", body("device_type", deviceType, "sub_type", subType), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                JSONObject data = code == SUCCESS ? reply.getJSONObject("data") : null;
                callback.onFirmwareInfo(code, data == null ? null : data.toJavaObject(PlugFirmwareInfo.class));
            }
        });
    }

    public void getFirmwareInfo(int deviceType, int subType, PlugNetworkCallbacks.FirmwareCallback callback) {
        fetchFirmwareInfo(deviceType, subType, callback);
    }

    /**
     * The RF devices the server keeps for a gateway.
     */
    public void getRfDevices(String plugToken, final PlugNetworkCallbacks.RfDevicesCallback callback) {
        post("plug/getRfDevices", body("device_token", plugToken), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onResult(code, code == SUCCESS ? JSON.parseArray(reply.getString("data"), RfPlugDevice.class) : null);
            }
        });
    }

    public void renameRfDevice(byte[] address, String name, final PlugNetworkCallbacks.RenameCallback callback) {
        post("plug/renameRfDevice", body("device", address, "name", name), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onResult(code);
            }
        });
    }

    public void deleteRfDevice(String plugToken, byte[] address, final PlugNetworkCallbacks.ResultCallback callback) {
        post("plug/deleteRfDevice", body("device_token", plugToken, "device", address), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onResult(code);
            }
        });
    }

    /**
     * The last count sensor readings of the plug taken between start and end, oldest first.
     */
    public void loadSensorData(String plugToken, int count, Date start, Date end, final PlugNetworkCallbacks.OnSensorDataListener listener) {
        post("plug/loadSensorData", body("device_token", plugToken, "count", count, "start", start, "end", end), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                listener.onSensorDataLoaded(code, code == SUCCESS ? JSON.parseArray(reply.getString("data"), SensorData.class) : null);
            }
        });
    }
}
