package com.elnotra.util;

import java.util.Date;

/**
 * Time checks for cached device data.
 */
public class TimeUtils {

    /**
     * True when there is no time, or it lies more than the given number of seconds in the past.
     */
    public static boolean isExpired(Date time, int seconds) {
        if (time == null) {
            return true;
        }
        return System.currentTimeMillis() - time.getTime() > seconds * 1000L;
    }
}
