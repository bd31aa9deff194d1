package com.elnotra.rfdevice;

/**
 * One command (key) an RF device offers, as listed for choosing a scene action: what it is
 * called, and the device address, command code and arguments it sends.
 */
public class RfDevice2 {

    private String desc;
    private byte[] address;
    private byte code;
    private byte[] args;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public byte[] getAddress() {
        return address;
    }

    public void setAddress(byte[] address) {
        this.address = address;
    }

    public byte getCode() {
        return code;
    }

    public void setCode(byte code) {
        this.code = code;
    }

    public byte[] getArgs() {
        return args;
    }

    public void setArgs(byte[] args) {
        this.args = args;
    }
}
