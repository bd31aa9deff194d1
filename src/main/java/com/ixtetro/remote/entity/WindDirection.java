package com.ixtetro.remote.entity;

/**
 * Where an air conditioner blows. value() is the number it is stored and reported with.
 */
public enum WindDirection {
    AUTO(0),
    UP(1),
    MIDDLE(2),
    DOWN(3);

    private final int value;

    WindDirection(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
