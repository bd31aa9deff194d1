package com.elnotra.util;

/**
 * Marks the user again with a user type after the data behind it changed (an order of zero-price
 * goods ...), so the messages chosen for the user's types follow.
 */
public enum RefreshManager {
    INSTANCE;

    public void refresh(int userType) {
        EventBus.INSTANCE.addUserType(userType);
    }
}
