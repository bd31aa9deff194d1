/*
 * Plain holder of one scene action, with getters and setters and no logic; SmartSceneAddPresenter
 * builds pause, power and security tasks in it and SmartTasksAdapter shows it.
 */
package com.ixtetro.smartscene.bean;

/**
 * One action of a smart scene: the command (cmd, e.g. 1202 IR, 1208 RF, 1302 power, 110
 * security), its data, the device and driver it goes through.
 */
public class SmartSceneTask {

    private int cmd;
    /**
     * Its type depends on cmd: the edit presenter stores Integer seconds for a pause (1000), 0 or
     * 1 for power and a SecurityStatus for security, so readers check it, as onTaskSwitch checks
     * for a Number before casting.
     */
    private Object data;
    /**
     * Display texts: desc is a row's title and device its subtitle in SmartTasksAdapter, which
     * shows null as empty.
     */
    private String desc;
    private String device;
    /**
     * Set to an empty string for the pause and security tasks the presenter builds.
     */
    private String driver;
    private int driver_type;
    private int device_type;
    private int appliance_type;
    private String remote_id;
    private String remarks;

    public SmartSceneTask() {
    }

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public int getDriver_type() {
        return driver_type;
    }

    public void setDriver_type(int driver_type) {
        this.driver_type = driver_type;
    }

    public int getDevice_type() {
        return device_type;
    }

    public void setDevice_type(int device_type) {
        this.device_type = device_type;
    }

    public int getAppliance_type() {
        return appliance_type;
    }

    public void setAppliance_type(int appliance_type) {
        this.appliance_type = appliance_type;
    }

    public String getRemote_id() {
        return remote_id;
    }

    public void setRemote_id(String remote_id) {
        this.remote_id = remote_id;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
