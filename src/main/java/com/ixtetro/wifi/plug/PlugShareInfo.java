/*
 * Plain bean for one plug share: the share code plus the token, type, remote id and Wi-Fi name of
 * the shared plug, each kept and returned unchanged.
 */
package com.ixtetro.wifi.plug;

/**
 * A plug shared to another user: the share code and the plug it stands for.
 */
public class PlugShareInfo {

    private String code;
    private String device_token;
    /**
     * An int, so a type that was never set reads as 0, not null.
     */
    private int device_type;
    private String remote_id;
    private String wifi_name;

    /**
     * The empty public constructor lets JSON binding create an instance and fill it through the
     * setters.
     */
    public PlugShareInfo() {
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDevice_token() {
        return device_token;
    }

    public void setDevice_token(String device_token) {
        this.device_token = device_token;
    }

    public int getDevice_type() {
        return device_type;
    }

    public void setDevice_type(int device_type) {
        this.device_type = device_type;
    }

    public String getRemote_id() {
        return remote_id;
    }

    public void setRemote_id(String remote_id) {
        this.remote_id = remote_id;
    }

    public String getWifi_name() {
        return wifi_name;
    }

    public void setWifi_name(String wifi_name) {
        this.wifi_name = wifi_name;
    }
}
