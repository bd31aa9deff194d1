package com.ixtetro.plug.bean;

/**
 * A sensor reading pushed by a plug: the sensor type (1 temperature) and its value (temperature
 * in tenths of a degree).
 */
public class PlugSensor {

    private int type;
    private int value;

    public PlugSensor() {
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
}
