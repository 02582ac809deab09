/*
 * Level-tagged logging contract for the Places module; the file, composite and null
 * implementations write, fan out or discard each call, and resetLog lets an implementation close
 * its output.
 */
package com.intel.wearable.platform.timeiq.common.logger.placeslogger;

/**
 * Dedicated logger for the Places module (Sensor)
 */
public interface ITSOLoggerPlaces {
    public void addToLog(LOG_LEVEL logLevel, String tag, String log);
    public void addToLog(LOG_LEVEL logLevel, String tag, String log, Throwable ex);
    public void printStringCollectionToLog(LOG_LEVEL logLevel, String tag, String prefix, String[] stringArray);
    public void resetLog();
}
