package com.elnotra.entity;

/**
 * The kinds of user the app records (a new user, a user of IR remotes, a VIP ...) and the user
 * events it reports. Each has its own value.
 */
public enum UserType {
    NEW_USER(1),
    IR_USER(2),
    VIP_USER(3),
    BP_MEASURE(4),
    GET_ZERO_PRICE_GOODS(5),
    FINISH_ADDING_ADDRESS(6);

    private final int value;

    UserType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public int getCode() {
        return value;
    }
}
