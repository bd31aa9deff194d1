package com.ixtetro.plug.bean;

/**
 * One IR signal sent to a plug to be stored on one of its keys.
 */
public class PlugSignal {

    private byte[] data;
    private int freq;

    public PlugSignal() {
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public int getFreq() {
        return freq;
    }

    public void setFreq(int freq) {
        this.freq = freq;
    }
}
