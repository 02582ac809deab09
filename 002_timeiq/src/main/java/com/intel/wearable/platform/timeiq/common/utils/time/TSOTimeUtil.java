package com.intel.wearable.platform.timeiq.common.utils.time;

import java.util.Calendar;

/**
 * Supplies wall-clock time and the default time zone ID. timeIsInTheFuture goes through
 * getCurrentTimeMillis, so a subclass that overrides that method changes both results.
 */
public class TSOTimeUtil implements ITSOTimeUtil {

    @Override
    public long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    @Override
    public boolean timeIsInTheFuture(long timeInMillis) {
        final long currentTimeInMillis = getCurrentTimeMillis();
        return timeInMillis > currentTimeInMillis;
    }

    @Override
    public String getTimeZoneId() {
        return Calendar.getInstance().getTimeZone().getID();
    }

}
