package com.ixtetro.plug.bean;

/**
 * An RF device of a gateway as listed by the server: address bytes, type, name and band.
 */
public class RfPlugDevice {

    private byte[] device;
    private int type;
    private String name;
    private int freq;

    public RfPlugDevice() {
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getFreq() {
        return freq;
    }

    public void setFreq(int freq) {
        this.freq = freq;
    }
}
