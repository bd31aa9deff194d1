/*
 * Holds a plug's token, name, type, sub type, group, remote id and Wi-Fi name behind plain getters
 * and setters, with no checks or conversion. Fields not yet set stay null for strings and 0 for
 * numbers.
 */
package com.ixtetro.plug.bean;

/**
 * A plug of the user as listed by the server.
 */
public class PlugDevice {

    private String device_token;
    private String device_name;
    private int device_type;
    private int sub_type;
    private int group;
    private String remote_id;
    private String wifi_name;

    /**
     * The empty constructor lets the object be created first and filled through the setters one
     * field at a time.
     */
    public PlugDevice() {
    }

    public String getDevice_token() {
        return device_token;
    }

    public void setDevice_token(String device_token) {
        this.device_token = device_token;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public int getDevice_type() {
        return device_type;
    }

    public void setDevice_type(int device_type) {
        this.device_type = device_type;
    }

    public int getSub_type() {
        return sub_type;
    }

    public void setSub_type(int sub_type) {
        this.sub_type = sub_type;
    }

    public int getGroup() {
        return group;
    }

    public void setGroup(int group) {
        this.group = group;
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
