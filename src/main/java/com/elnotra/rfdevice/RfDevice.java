package com.elnotra.rfdevice;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Arrays;

/**
 * An RF sub-device of a gateway (lights, switches, door magnets, detectors). The address starts
 * with the 4 id bytes and the device type byte; a device is identified by its address together
 * with the gateway (owner) it was caught by.
 */
public class RfDevice {

    private static final int CONTROL_ADDRESS_LENGTH = 5;

    private byte[] address;
    private int type;
    private int sub_type;
    private String model;
    private int freq;
    private int ownerType;
    private String ownerId;
    private String ownerName;
    private long catchedTime;
    private byte[] code;
    private String iconName;
    private boolean upLoad;

    public byte[] getAddress() {
        return address;
    }

    public void setAddress(byte[] address) {
        this.address = address;
    }

    /**
     * The part of the address commands are sent to: the 4 id bytes and the type byte, e.g.
     * {1, 2, 3, 4, 74, 0, 1} gives {1, 2, 3, 4, 74}. A shorter address is used whole.
     */
    @JSONField(serialize = false)
    public byte[] getControlAddress() {
        if (address == null || address.length <= CONTROL_ADDRESS_LENGTH) {
            return address;
        }
        return Arrays.copyOfRange(address, 0, CONTROL_ADDRESS_LENGTH);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSub_type() {
        return sub_type;
    }

    public void setSub_type(int sub_type) {
        this.sub_type = sub_type;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public int getFreq() {
        return freq;
    }

    public void setFreq(int freq) {
        this.freq = freq;
    }

    public int getOwnerType() {
        return ownerType;
    }

    public void setOwnerType(int ownerType) {
        this.ownerType = ownerType;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public long getCatchedTime() {
        return catchedTime;
    }

    public void setCatchedTime(long catchedTime) {
        this.catchedTime = catchedTime;
    }

    public byte[] getCode() {
        return code;
    }

    public void setCode(byte[] code) {
        this.code = code;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public boolean isUpLoad() {
        return upLoad;
    }

    public void setUpLoad(boolean upLoad) {
        this.upLoad = upLoad;
    }

    /**
     * Same address bytes and same owner; a null owner only matches a null owner.
     */
    public boolean isSameDevice(byte[] address, String ownerId) {
        if (!Arrays.equals(this.address, address)) {
            return false;
        }
        return this.ownerId == null ? ownerId == null : this.ownerId.equals(ownerId);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RfDevice)) {
            return false;
        }
        RfDevice other = (RfDevice) o;
        return isSameDevice(other.address, other.ownerId);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(address) * 31 + (ownerId == null ? 0 : ownerId.hashCode());
    }
}
