package com.elnotra.util;

/**
 * Gives the user a user type once it is earned (VIP after paying ...).
 */
public enum UserTypeManager {
    INSTANCE;

    public void updateUserType(int userType) {
        EventBus.INSTANCE.addUserType(userType);
    }
}
