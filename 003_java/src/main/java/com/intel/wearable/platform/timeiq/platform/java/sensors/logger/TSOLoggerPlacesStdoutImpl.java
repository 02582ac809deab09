/*
 * Sends log entries to standard output. The four-argument addToLog builds each entry as a trimmed
 * timestamp, the level, the tag and the message, followed by the throwable's stack trace when one
 * is given. The three-argument interface method and printStringCollectionToLog both go through it.
 * Nothing is buffered, so resetLog has nothing to clear.
 */
package com.intel.wearable.platform.timeiq.platform.java.sensors.logger;

import com.intel.wearable.platform.timeiq.common.logger.placeslogger.ITSOLoggerPlaces;
import com.intel.wearable.platform.timeiq.common.logger.placeslogger.LOG_LEVEL;
import com.intel.wearable.platform.timeiq.common.utils.time.DateFormatType;
import com.intel.wearable.platform.timeiq.common.utils.time.PlacesTimeFormatUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;

public class TSOLoggerPlacesStdoutImpl implements ITSOLoggerPlaces {
    private static final String TAG = TSOLoggerPlacesStdoutImpl.class.getSimpleName();


    @Override
    public void addToLog(LOG_LEVEL level, String tag, String log) {
        addToLog(level, tag, log, null);
    }

    public void addToLog(LOG_LEVEL level, String tag, String log, Throwable ex) {

        StringBuilder line = new StringBuilder();
        // Gives "<time>, DEBUG , MyTag : message" plus a newline; note the space before the second
        // comma.
        line.append(PlacesTimeFormatUtil.convertTimeStampToDateString(System.currentTimeMillis(), DateFormatType.TRIMMED) + ", " + level.toString() + " , " + tag + " : "
                + log + "\n");
        String stacktrace;
        if (ex != null) {
            StringWriter exStackTrace = new StringWriter();
            PrintWriter pw = new PrintWriter(exStackTrace);
            // The trace is rendered into a string so that it leaves in the same single print as
            // the header line.
            ex.printStackTrace(pw);
            stacktrace = exStackTrace.toString();
            line.append(stacktrace + "\n");
        }
        System.out.print(line.toString());
    }

    public void printStringCollectionToLog(LOG_LEVEL level, String tag, String prefix, String[] stringArray) {
        // Each element is followed by a newline, and the prefix sits right before the first one;
        // prefix "P:" with {"a","b"} logs "P:a\nb\n", and addToLog adds one more newline.
        final Iterable<String> stringCollection = Arrays.asList(stringArray);
        final StringBuilder stringBuilder = new StringBuilder();
        for (String string : stringCollection) {
            stringBuilder.append(string).append("\n");
        }
        addToLog(level, tag, prefix + stringBuilder.toString());
    }

    @Override
    public void resetLog() {

    }

}
