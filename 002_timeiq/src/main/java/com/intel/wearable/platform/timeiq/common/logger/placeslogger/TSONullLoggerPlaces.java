/*
 * Discards every log and reset call, so callers can hold a non-null Places logger that produces no
 * output.
 */
package com.intel.wearable.platform.timeiq.common.logger.placeslogger;

public class TSONullLoggerPlaces implements ITSOLoggerPlaces {

    public TSONullLoggerPlaces() {

    }

    @Override
    public void addToLog(LOG_LEVEL level, String tag, String log) {

    }

    @Override
    public void addToLog(LOG_LEVEL level, String tag, String log, Throwable ex) {

    }

    @Override
    public void printStringCollectionToLog(LOG_LEVEL level, String tag, String prefix, String[] stringArray) {

    }

    @Override
    public void resetLog() {

    }

}
