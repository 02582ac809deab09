/*
 * Writes each log line as "tag: message". Error entries go to standard error and all others go to
 * standard output.
 */
package com.intel.wearable.platform.timeiq.platform.java.common.logger;

import com.intel.wearable.platform.timeiq.common.logger.ATSOLogger;

/**
 * A Java implementation for a logger.
 * <p/>
 */

public class JavaTSOLogger extends ATSOLogger {

    @Override
    protected void printToLog(boolean isErrorLog, String tag, String log) {
        final String logStr = tag + ": " + log;
        if (isErrorLog) {
            System.err.println(logStr);
        } else {
            System.out.println(logStr);
        }
    }
}
