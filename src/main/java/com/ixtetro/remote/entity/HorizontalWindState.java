package com.ixtetro.remote.entity;

/**
 * Whether an air conditioner swings horizontally. value() is the number it is stored and reported with.
 */
public enum HorizontalWindState {
    HOZ_OFF(0),
    HOZ_ON(1);

    private final int value;

    HorizontalWindState(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
