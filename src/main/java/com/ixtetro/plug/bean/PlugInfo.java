/*
 * Mutable data holder for one plug, gateway or RF device, with a getter and setter for each field.
 * equals and hashCode both look at the token alone, so two instances with the same token count as
 * one in sets and maps even when their mac, name or other fields differ.
 */
package com.ixtetro.plug.bean;

import java.util.Date;

/**
 * A plug or gateway of the user (token, name, type, group), also used for an RF device a gateway
 * reports: its address bytes (device), device type, icon (pic) and the time it was caught.
 */
public class PlugInfo {

    private String token;
    private String mac;
    private String name;
    private int device_type;
    private int sub_type;
    private int group;
    /**
     * The setter keeps the very array it is given, so later writes to that array by the caller
     * show here too.
     */
    private byte[] device;
    private int type;
    private String pic;
    private Date time;

    public PlugInfo() {
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public byte[] getDevice() {
        return device;
    }

    public void setDevice(byte[] device) {
        this.device = device;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    /**
     * Two plugs are the same when their tokens match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false here.
        if (!(o instanceof PlugInfo)) {
            return false;
        }
        PlugInfo other = (PlugInfo) o;
        // Two null tokens count as equal, and a null token never equals a non-null one.
        return token == null ? other.token == null : token.equals(other.token);
    }

    @Override
    public int hashCode() {
        // Uses only the token, matching equals, and a null token hashes to 0.
        return token == null ? 0 : token.hashCode();
    }
}
