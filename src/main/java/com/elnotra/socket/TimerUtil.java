package com.elnotra.socket;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Times of plug timers. A timer's time is in seconds since 1970; the screens show and take it as
 * "HH:mm" in local time.
 */
public class TimerUtil {

    private TimerUtil() {
    }

    private static String format(long at) {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(at * 1000L));
    }

    public static String formatOnceTime(long at) {
        return format(at);
    }

    public static String formatDayTime(long at) {
        return format(at);
    }

    public static String formatWeekTime(long at) {
        return format(at);
    }

    /**
     * The timer's time as a local calendar.
     */
    public static Calendar getWeekCalendar(long at) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(at * 1000L);
        return calendar;
    }
}
