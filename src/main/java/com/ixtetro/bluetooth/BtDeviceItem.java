package com.ixtetro.bluetooth;

/**
 * A row of the Bluetooth device list. Type 0 rows hold a standard remote (RemoteDevice) as their
 * device; other types hold other Bluetooth devices.
 */
public class BtDeviceItem {

    private int type;
    private Object device;
    private String name;
    private String desc;
    private int iconRes;
    private boolean added;

    public BtDeviceItem(int type, Object device, String name, String desc, int iconRes) {
        this.type = type;
        this.device = device;
        this.name = name;
        this.desc = desc;
        this.iconRes = iconRes;
    }

    public int getType() {
        return type;
    }

    public Object getDevice() {
        return device;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public int getIconRes() {
        return iconRes;
    }

    public boolean isAdded() {
        return added;
    }

    public void setAdded(boolean added) {
        this.added = added;
    }
}
