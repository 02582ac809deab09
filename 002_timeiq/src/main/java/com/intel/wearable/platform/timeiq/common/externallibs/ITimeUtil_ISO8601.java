package com.intel.wearable.platform.timeiq.common.externallibs;

import java.text.ParseException;

//Convert datetime representations
public interface ITimeUtil_ISO8601
{
    /**
     * Returns current system time(UTC) in ISO 8601 representation
     * NOTE: use ISO only for printouts or backend communications
     * @return dateTime in ISO representation
     */
    public abstract String nowAsISO();

    /**
     * Adds given time to current system time, and returns in ISO format.
     * if timeToAdd is negative, subtracts this time.
     * NOTE: use ISO only for printouts or backend communications
     * @return dateTime in ISO representation
     */
    public abstract String addMinutesToNow(final int timeToAdd);

    /**
     * Subtracts given time from the current system time, and returns in ISO format.
     * NOTE: use ISO only for printouts or backend communications
     * @return dateTime in ISO representation
     */
    public abstract String minusMinutesFromNow(final int minutesToSubtract);

    /**
     * Convert time representation from Java milliseconds to ISO 8601
     * @param milliSeconds
     * @return dateTime in ISO representation
     */
    public abstract String MillisAsISO(final long milliSeconds);

    /**
     * Convert time representation from ISO 8601 to Java milliseconds
     * @param dateTimeInISOFormat
     * @return time in milliseconds
     */
    public abstract long getMillisFromIso(final String dateTimeInISOFormat) throws ParseException;


}
