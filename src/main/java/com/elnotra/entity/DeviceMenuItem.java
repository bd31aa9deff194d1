package com.elnotra.entity;

/**
 * One tile of the device grid: icon, name, the add flow to open (-1 none), the demo page to open
 * (-1 none) and the statistics event of the demo.
 */
public class DeviceMenuItem {

    private int imageId;
    private int resNameId;
    private int deviceAddType;
    private int deviceDemoType;
    private String tcEvents;
    private boolean needDevice;

    public DeviceMenuItem(int imageId, int resNameId, int deviceAddType, int deviceDemoType, String tcEvents, boolean needDevice) {
        this.imageId = imageId;
        this.resNameId = resNameId;
        this.deviceAddType = deviceAddType;
        this.deviceDemoType = deviceDemoType;
        this.tcEvents = tcEvents;
        this.needDevice = needDevice;
    }

    public int getImageId() {
        return imageId;
    }

    public int getResNameId() {
        return resNameId;
    }

    public int getDeviceAddType() {
        return deviceAddType;
    }

    public int getDeviceDemoType() {
        return deviceDemoType;
    }

    public void setDeviceDemoType(int deviceDemoType) {
        this.deviceDemoType = deviceDemoType;
    }

    public String getTcEvents() {
        return tcEvents;
    }
}
