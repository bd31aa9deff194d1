package com.ixtetro.plug.bean;

import java.util.Date;

/**
 * A sensor reading of a plug: sensor type, value (temperature in tenths of a degree, e.g. 253
 * for 25.3) and the time it was read.
 */
public class SensorData {

    private String device_token;
    private int type;
    private int value;
    private Date at;

    public SensorData() {
    }

    public String getDevice_token() {
        return device_token;
    }

    public void setDevice_token(String device_token) {
        this.device_token = device_token;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public Date getAt() {
        return at;
    }

    public void setAt(Date at) {
        this.at = at;
    }
}
