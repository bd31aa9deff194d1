package com.elnotra.dev;

/**
 * Tells whether an IR device is ready to send, i.e. DeviceManager has a current device that
 * answers.
 */
public class IrDeviceManager {

    private static IrDeviceManager instance;

    public static synchronized IrDeviceManager getInstance() {
        if (instance == null) {
            instance = new IrDeviceManager();
        }
        return instance;
    }

    public boolean isReady() {
        return DeviceManager.getInstance().isConnected();
    }
}
