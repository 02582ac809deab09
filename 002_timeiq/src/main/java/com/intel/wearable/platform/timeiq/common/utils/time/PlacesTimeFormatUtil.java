/*
 * Converts between millisecond timestamps and text in several fixed patterns, and rounds
 * timestamps to multiples of a minute count. Each DateFormatType picks one shared
 * SimpleDateFormat, and FULL or any unlisted value uses the full pattern. The formatting and
 * parsing methods are static synchronized, so they share the class lock and only one thread at a
 * time uses the shared formatters, which SimpleDateFormat does not make thread-safe. Failures
 * return sentinels instead of throwing: NA for a negative timestamp and -1 for an empty or
 * unparseable string.
 */
package com.intel.wearable.platform.timeiq.common.utils.time;

import com.intel.wearable.platform.timeiq.common.logger.placeslogger.LOG_LEVEL;
import com.intel.wearable.platform.timeiq.common.logger.placeslogger.TSOLoggerPlaces;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class PlacesTimeFormatUtil {

    private static final String TAG = PlacesTimeFormatUtil.class.getSimpleName();

    /**
     * These formatters render and parse in the JVM default time zone, so the same timestamp gives
     * different text in different zones.
     */
    private static final SimpleDateFormat DATE_FORMAT_FULL = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss.SSS");
    private static final SimpleDateFormat DATE_FORMAT_DATE = new SimpleDateFormat("dd/MM/yyyy");
    private static final SimpleDateFormat DATE_FORMAT_TIME = new SimpleDateFormat("HH:mm:ss");
    private static final SimpleDateFormat DATE_FORMAT_TRIMMED = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
    private static final SimpleDateFormat TIME_FORMAT_SHORT = new SimpleDateFormat("HH:mm");
    private static final SimpleDateFormat DATE_TIME_FORMAT_SHORT = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public static String convertTimeStampToDateString(long timeStamp) {
        return convertTimeStampToDateString(timeStamp, DateFormatType.FULL);
    }

    /**
     * A negative timestamp returns NA without formatting, while 0 formats as the epoch in the
     * default zone. A null dateFormatType with a non-negative timestamp throws
     * NullPointerException at the switch.
     */
    public static synchronized String convertTimeStampToDateString(long timeStamp, DateFormatType dateFormatType) {
        String dateStr = "NA";
        if (timeStamp >= 0) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(timeStamp);
            final Date today = cal.getTime();
            switch (dateFormatType) {
                case DATE:
                    dateStr = DATE_FORMAT_DATE.format(today);
                    break;
                case TIME:
                    dateStr = DATE_FORMAT_TIME.format(today);
                    break;
                case TRIMMED:
                    dateStr = DATE_FORMAT_TRIMMED.format(today);
                    break;
                case TIME_SHORT:
                    dateStr = TIME_FORMAT_SHORT.format(today);
                    break;
                // DATE_SHORT uses the pattern that holds both the date and hours and minutes, not
                // a date-only pattern.
                case DATE_SHORT:
                    dateStr = DATE_TIME_FORMAT_SHORT.format(today);
                    break;
                default:
                    dateStr = DATE_FORMAT_FULL.format(today);
                    break;
            }
        }

        return dateStr;
    }

    public static long convertDateStringToTimeStamp(String dateStr) {
        return convertDateStringToTimeStamp(dateStr, DateFormatType.FULL);
    }

    /**
     * rounds to the nearest minutes according to the given time frame
     * @param time - the time to round to the nearest minute
     * @param roundMinutes - the time frame
     * @return the rounded time
     */
    public static long roundToNearestMinutes(long time, int roundMinutes) {
        long roundMs = TimeUnit.MINUTES.toMillis(roundMinutes);
        // Example: time 450000 with roundMinutes 5 gives roundMs 300000 and a ratio of 1.5, which
        // Math.round raises to 2, giving 600000; exact halves round upward.
        return Math.round(time/(double)roundMs) * roundMs;
    }

    /**
     * rounds down to the minutes according to the given time frame
     * @param time - the time to round down
     * @param roundMinutes - the time frame
     * @return the rounded down time
     */
    public long roundDownToNearestMinutes(long time, int roundMinutes){
        long roundMs = TimeUnit.MINUTES.toMillis(roundMinutes);
        // Integer division drops the remainder, so 450000 with 5 minutes gives 1 times 300000,
        // which is 300000. A roundMinutes of zero makes this long division throw
        // ArithmeticException.
        return time/roundMs * roundMs;
    }

    private static synchronized long convertDateStringToTimeStamp(String dateStr, DateFormatType dateFormatType) {
        long timeStamp = -1;
        // Null and empty strings skip parsing and return -1, the same value a parse failure
        // leaves.
        if (dateStr != null && !dateStr.isEmpty()) {
            try {
                switch (dateFormatType) {
                    case DATE:
                        timeStamp = DATE_FORMAT_DATE.parse(dateStr).getTime();
                        break;
                    case TIME:
                        timeStamp = DATE_FORMAT_TIME.parse(dateStr).getTime();
                        break;
                    case TRIMMED:
                        timeStamp = DATE_FORMAT_TRIMMED.parse(dateStr).getTime();
                        break;
                    case TIME_SHORT:
                        timeStamp = TIME_FORMAT_SHORT.parse(dateStr).getTime();
                        break;
                    case DATE_SHORT:
                        timeStamp = DATE_TIME_FORMAT_SHORT.parse(dateStr).getTime();
                        break;
                    default:
                        timeStamp = DATE_FORMAT_FULL.parse(dateStr).getTime();
                        break;
                }
            } catch (ParseException e) {
                // The exception is logged and not rethrown, so timeStamp stays at -1.
                TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, TAG, "Failed to convert Date STR: " + dateStr + " to timeStamp", e);
            }
        }
        return timeStamp;
    }
}
