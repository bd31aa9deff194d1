package com.elnotra.dev;

/**
 * Which kind of control the main screen shows: 3 the IR remotes, 4 the RF devices. The mode is
 * kept for the app's run; it starts at 3.
 */
public class ControlModeManager {

    private static ControlModeManager instance;

    private int mode = 3;
    private int machineType;

    public static synchronized ControlModeManager getInstance() {
        if (instance == null) {
            instance = new ControlModeManager();
        }
        return instance;
    }

    private ControlModeManager() {
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setControlMode(int mode) {
        setMode(mode);
    }

    public int getMode() {
        return mode;
    }

    /**
     * The kind of machine just added; adding one goes back to the remotes (mode 3).
     */
    public void setMachineType(int machineType) {
        this.machineType = machineType;
        this.mode = 3;
    }

    /**
     * An external IR device (a DeviceType value) was attached: its remotes are shown, mode 3.
     */
    public void onExternalDeviceAttached(int deviceType) {
        this.mode = 3;
    }
}
