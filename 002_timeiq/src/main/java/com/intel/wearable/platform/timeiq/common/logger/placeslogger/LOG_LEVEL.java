package com.intel.wearable.platform.timeiq.common.logger.placeslogger;

/** The log levels used by the ITSOLoggerPlaces */
public enum LOG_LEVEL {
    /**
     * The file logger writes the constant's name into each line. The shown loggers do no filtering
     * by level.
     */
    INFO, DEBUG, ERROR
}
