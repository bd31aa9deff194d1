package com.ixtetro.remote.entity;

/**
 * Whether an air conditioner swings vertically. value() is the number it is stored and reported with.
 */
public enum VerticalWindState {
    VER_OFF(0),
    VER_ON(1);

    private final int value;

    VerticalWindState(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
