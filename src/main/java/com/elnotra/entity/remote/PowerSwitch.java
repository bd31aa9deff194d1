package com.elnotra.entity.remote;

/**
 * On and off of a learned power key. The index is the order of the switch picker (open, close);
 * the value is the power value of PowerState.
 */
public enum PowerSwitch {
    open(1),
    close(0);

    private final int value;

    PowerSwitch(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The switch at a picker index, or null outside 0..1.
     */
    public static PowerSwitch fromIndex(int index) {
        PowerSwitch[] switches = values();
        return index >= 0 && index < switches.length ? switches[index] : null;
    }
}
