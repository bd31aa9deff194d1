/*
 * Plain holder for a device a scene action can use, with getters and setters and no logic of its
 * own.
 */
package com.ixtetro.smartscene.bean;

/**
 * A device a scene action can go through: type (4 RF device, 5 gateway, ...), token, name, RF
 * address and device type.
 */
public class TaskDevice {

    private int type;
    private String token;
    private String name;
    /**
     * The array is stored and returned as is, so a caller changing it afterwards changes this
     * device's address too.
     */
    private byte[] address;
    private int deviceType;

    public TaskDevice() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public byte[] getAddress() {
        return address;
    }

    public void setAddress(byte[] address) {
        this.address = address;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }
}
