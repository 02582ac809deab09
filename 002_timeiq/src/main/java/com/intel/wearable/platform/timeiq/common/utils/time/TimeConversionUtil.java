package com.intel.wearable.platform.timeiq.common.utils.time;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Static helpers that split and align millisecond times
 */
public class TimeConversionUtil {

    /**
     * The minutes part (0-59) of a duration in milliseconds
     */
    public static long getModuloMinutes(long timeInMillis) {
        return TimeUnit.MILLISECONDS.toMinutes(timeInMillis) % TimeUnit.HOURS.toMinutes(1);
    }

    /**
     * The seconds part (0-59) of a duration in milliseconds
     */
    public static long getModuloSeconds(long timeInMillis) {
        return TimeUnit.MILLISECONDS.toSeconds(timeInMillis) % TimeUnit.MINUTES.toSeconds(1);
    }

    /**
     * The milliseconds part (0-999) of a duration in milliseconds
     */
    public static long getModuloMilliseconds(long timeInMillis) {
        return timeInMillis % TimeUnit.SECONDS.toMillis(1);
    }

    /**
     * Midnight (in the default time zone) of the day the given time falls in
     */
    public static long getTimeAtStartOfDay(long timeInMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
