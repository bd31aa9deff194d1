package com.ixtetro.plug.bean;

/**
 * An RF packet a timer or scene sends through a gateway, with its description.
 */
public class PlugActionDesc {

    private String desc;
    private byte[] pckt;

    public PlugActionDesc() {
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public byte[] getPckt() {
        return pckt;
    }

    public void setPckt(byte[] pckt) {
        this.pckt = pckt;
    }
}
