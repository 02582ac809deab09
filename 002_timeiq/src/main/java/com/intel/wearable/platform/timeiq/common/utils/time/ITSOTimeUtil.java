package com.intel.wearable.platform.timeiq.common.utils.time;

/**
 * Lets a subclass substitute the clock, as TSOTimeUtilDebug does.
 */
public interface ITSOTimeUtil {
    /**
     * Get the current time in milliseconds
     * @return the current time in milliseconds
     */
    long getCurrentTimeMillis();

    boolean timeIsInTheFuture(long timeInMillis);

    String getTimeZoneId();
}
