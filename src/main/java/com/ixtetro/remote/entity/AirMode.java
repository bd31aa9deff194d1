package com.ixtetro.remote.entity;

/**
 * The mode of an air conditioner. value() is the number it is stored and reported with.
 */
public enum AirMode {
    AUTO(0),
    COOL(1),
    HOT(2),
    DRY(3),
    WIND(4);

    private final int value;

    AirMode(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
