package com.ixtetro.icontrol.entity;

/**
 * The sex of a user as the server stores it: 0 male, 1 female, -1 not given.
 */
public enum Gender {
    Male(0),
    Female(1),
    Unknown(-1);

    private final int value;

    Gender(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
