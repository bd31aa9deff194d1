package com.elnotra.util;

import com.ixtetro.remote.entity.UserInfo;

/**
 * The user logged in on this phone, as UserDataManager keeps it.
 */
public class UserManager {

    private static UserManager instance;

    public static synchronized UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    /**
     * Null when nobody is logged in.
     */
    public UserInfo getCurrentUser() {
        return UserDataManager.getInstance().getCurrentUser();
    }
}
