package com.ixtetro.wifi;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A device found by the Wi-Fi search (plug, gateway or TV box), shown in the search list with an
 * add button. desc is its address (MAC or IP); rawDevice the plug or remote it stands for. Two
 * entries are the same device when type and address match.
 */
public class UbangDevice {

    /**
     * Told when the user adds the device.
     */
    public interface Callback {
        void onSelected(UbangDevice device);

        default void onAddDevice(UbangDevice device) {
            onSelected(device);
        }
    }

    private String name;
    private String desc;
    private int icon;
    private int deviceType;
    private Object rawDevice;
    private boolean added;
    private Callback callback;

    public UbangDevice() {
    }

    public UbangDevice(String name, String desc, int icon, int deviceType, Callback callback) {
        this.name = name;
        this.desc = desc;
        this.icon = icon;
        this.deviceType = deviceType;
        this.callback = callback;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public Object getRawDevice() {
        return rawDevice;
    }

    public void setRawDevice(Object rawDevice) {
        this.rawDevice = rawDevice;
    }

    public boolean isAdded() {
        return added;
    }

    public void setAdded(boolean added) {
        this.added = added;
    }

    /**
     * The callback given when the device was found; null for an entry read back from JSON.
     */
    @JSONField(serialize = false)
    public Callback getAddDeviceClickListener() {
        return callback;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof UbangDevice)) {
            return false;
        }
        UbangDevice other = (UbangDevice) o;
        return deviceType == other.deviceType && (desc == null ? other.desc == null : desc.equals(other.desc));
    }

    @Override
    public int hashCode() {
        return deviceType * 31 + (desc == null ? 0 : desc.hashCode());
    }
}
