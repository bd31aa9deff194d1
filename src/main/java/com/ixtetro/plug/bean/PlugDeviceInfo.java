/*
 * Holds the name, IP, MAC, serial, version and sub type a plug reports, through plain getters and
 * setters with no validation. Fields the report leaves out stay null for strings and 0 for
 * sub_type.
 */
package com.ixtetro.plug.bean;

/**
 * What a plug reports about itself when asked.
 */
public class PlugDeviceInfo {

    private String name;
    private String ip;
    private String mac;
    private String sn;
    private String version;
    private int sub_type;

    /**
     * The empty constructor allows creating the object first and setting each field afterwards.
     */
    public PlugDeviceInfo() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getSub_type() {
        return sub_type;
    }

    public void setSub_type(int sub_type) {
        this.sub_type = sub_type;
    }
}
