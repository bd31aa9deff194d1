/*
 * Holds the alarm settings of one security device, named by the device string. These cover whether
 * its alarms are on and whether a do-not-disturb window from start to end applies. The bean only
 * stores these values and ties no behaviour to them.
 */
package com.ixtetro.icontrol.entity;

import java.util.Date;

/**
 * The alarm settings of a security device: notifications on or off, and a do-not-disturb window.
 */
public class DeviceConfig {

    private String device;
    private boolean enable;
    /**
     * Whether the start–end window is in force; the two dates are stored independently of this
     * flag and of each other.
     */
    private boolean no_disturb;
    private Date start;
    private Date end;

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isNo_disturb() {
        return no_disturb;
    }

    public void setNo_disturb(boolean no_disturb) {
        this.no_disturb = no_disturb;
    }

    public Date getStart() {
        return start;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    public Date getEnd() {
        return end;
    }

    public void setEnd(Date end) {
        this.end = end;
    }
}
