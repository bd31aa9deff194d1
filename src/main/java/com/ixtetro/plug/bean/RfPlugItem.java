package com.ixtetro.plug.bean;

/**
 * An RF device as listed by the gateway itself: its address bytes, device type and band.
 */
public class RfPlugItem {

    private byte[] device;
    private int type;
    private int freq;

    public RfPlugItem() {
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

    public int getFreq() {
        return freq;
    }

    public void setFreq(int freq) {
        this.freq = freq;
    }
}
