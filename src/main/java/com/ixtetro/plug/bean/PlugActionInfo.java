package com.ixtetro.plug.bean;

/**
 * An IR signal a timer or scene sends through a plug, with its description.
 */
public class PlugActionInfo {

    private String description;
    private int freq;
    private byte[] wave;

    public PlugActionInfo() {
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getFreq() {
        return freq;
    }

    public void setFreq(int freq) {
        this.freq = freq;
    }

    public byte[] getWave() {
        return wave;
    }

    public void setWave(byte[] wave) {
        this.wave = wave;
    }
}
