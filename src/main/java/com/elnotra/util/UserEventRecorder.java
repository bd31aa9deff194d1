package com.elnotra.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The user events recorded for this user (UserType values such as NEW_USER), kept in EventBus.
 */
public enum UserEventRecorder {
    INSTANCE;

    /**
     * In ascending order; empty when none is recorded.
     */
    public List<Integer> getEvents() {
        List<Integer> events = new ArrayList<>();
        int mask = EventBus.INSTANCE.getMessageType();
        for (int type = 1; type <= 31; type++) {
            if ((mask & (1 << (type - 1))) != 0) {
                events.add(type);
            }
        }
        return events;
    }

    public void removeEvent(int userType) {
        EventBus.INSTANCE.removeUserType(userType);
    }
}
