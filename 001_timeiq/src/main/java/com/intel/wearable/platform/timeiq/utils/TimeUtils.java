/*
 * Formats epoch milliseconds as space-separated date and time text with milliseconds, in the JVM
 * default zone.
 */
package com.intel.wearable.platform.timeiq.utils;

public class TimeUtils {

    private static final String DATA_FORMAT = "yyyy-MM-dd' 'HH:mm:ss.SSS";
    private static final java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat(DATA_FORMAT);

    public static String convertLongToISOTime(long time) {
        // SimpleDateFormat is not thread-safe, so calls on the shared instance are serialized.
        synchronized (sdf) {
            return sdf.format(time);
        }
    }
}
