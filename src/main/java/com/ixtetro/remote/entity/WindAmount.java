package com.ixtetro.remote.entity;

/**
 * The wind amount of an air conditioner. value() is the number it is stored and reported with.
 */
public enum WindAmount {
    AUTO(0),
    LEVEL_1(1),
    LEVEL_2(2),
    LEVEL_3(3);

    private final int value;

    WindAmount(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
