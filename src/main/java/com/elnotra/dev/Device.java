package com.elnotra.dev;

/**
 * An IR output the app can send through: the phone's emitter, a Bluetooth remote, a USB dongle or
 * a Wi-Fi socket.
 */
public abstract class Device {

    /**
     * Connection state of a Bluetooth remote. The driver reports through onDeviceStateChanged with
     * state 0 (failed or lost), 1 (connected, lite remote) or 2 (connected). Listeners override
     * whichever of the three names they use; the other two hand the call on.
     */
    public interface DeviceCallback {
        default void onDeviceStateChanged(Object deviceInfo, int state) {
            onConnectStateChanged(deviceInfo, state);
        }

        default void onConnectStateChanged(Object info, int state) {
            onDeviceEvent(info, state);
        }

        default void onDeviceEvent(Object result, int what) {
        }
    }

    public abstract DeviceType getDeviceType();

    /**
     * Same as getDeviceType.
     */
    public DeviceType getType() {
        return getDeviceType();
    }

    public abstract String getDeviceName();

    /**
     * Same as getDeviceName.
     */
    public String getName() {
        return getDeviceName();
    }

    public abstract boolean isAvailable();

    /**
     * Whether the device can learn IR codes.
     */
    public abstract boolean supportsDiy();

    /**
     * Same as supportsDiy.
     */
    public boolean isDiySupported() {
        return supportsDiy();
    }

    public abstract void disconnect();

    public abstract void close();
}
