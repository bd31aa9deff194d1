package com.ixtetro.remote.entity;

/**
 * The power of an air conditioner. value() is the number it is stored and reported with.
 */
public enum PowerState {
    POWER_ON(1),
    POWER_OFF(0);

    private final int value;

    PowerState(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
