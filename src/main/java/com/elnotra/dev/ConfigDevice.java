/*
 * Plain holder of one driver choice: a type, name, state, plug token and its binding to a room or
 * remote, read and written through its getter and setter pairs.
 */
package com.elnotra.dev;

/**
 * An entry of the driver list, also stored as JSON as the default driver of a room (bind type 1)
 * or of a remote (bind type 2).
 */
public class ConfigDevice {

    /**
     * DeviceManager turns a null type into no device and a TQ_IR_SOCKET_OUTLET type into the
     * account plug found by the token.
     */
    private DeviceType deviceType;
    private String devName;
    private DeviceState state;
    /**
     * Only read for the socket type, where it picks the plug.
     */
    private String device_Token;
    private int configDefaultDeviceType;
    private int bindRoomNum;
    private String bindRemoteId;

    /**
     * Empty so that a JSON reader can make one and fill it through the setters.
     */
    public ConfigDevice() {
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public String getDevName() {
        return devName;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public DeviceState getState() {
        return state;
    }

    public void setState(DeviceState state) {
        this.state = state;
    }

    public String getDevice_Token() {
        return device_Token;
    }

    public void setDevice_Token(String device_Token) {
        this.device_Token = device_Token;
    }

    public int getConfigDefaultDeviceType() {
        return configDefaultDeviceType;
    }

    public void setConfigDefaultDeviceType(int configDefaultDeviceType) {
        this.configDefaultDeviceType = configDefaultDeviceType;
    }

    public int getBindRoomNum() {
        return bindRoomNum;
    }

    public void setBindRoomNum(int bindRoomNum) {
        this.bindRoomNum = bindRoomNum;
    }

    public String getBindRemoteId() {
        return bindRemoteId;
    }

    public void setBindRemoteId(String bindRemoteId) {
        this.bindRemoteId = bindRemoteId;
    }
}
