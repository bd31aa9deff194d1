package com.elnotra.util;

/**
 * Records that the user used a feature (a blood pressure measurement ...): the user gets that
 * user type, and the event is reported.
 */
public enum UsageRecorder {
    INSTANCE;

    public void record(int userType) {
        EventBus.INSTANCE.addUserType(userType);
        EventBus.INSTANCE.report(userType);
    }
}
