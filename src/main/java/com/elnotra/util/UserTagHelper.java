package com.elnotra.util;

/**
 * Whether the user holds a user type (UserType values), as recorded in EventBus.
 */
public enum UserTagHelper {
    INSTANCE;

    public boolean hasTag(int userType) {
        if (userType <= 0 || userType > 31) {
            return false;
        }
        return (EventBus.INSTANCE.getMessageType() & (1 << (userType - 1))) != 0;
    }
}
