/*
 * Holds one alarm event: the device it came through, the RF device as raw bytes, when it happened
 * and its message text.
 */
package com.ixtetro.icontrol.entity;

import java.util.Date;

/**
 * An alarm event of an RF security device (door sensor ...), reported through its gateway.
 */
public class RfSecurityEvent {

    private String device;
    /**
     * Stored and returned as the same array, so a caller that changes it changes the event.
     */
    private byte[] rf_device;
    private Date time;
    private String msg;

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public byte[] getRf_device() {
        return rf_device;
    }

    public void setRf_device(byte[] rf_device) {
        this.rf_device = rf_device;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
