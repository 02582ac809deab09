/*
 * Holds preference key names for Places logging, each value being the constant's own dotted name.
 */
package com.intel.wearable.platform.timeiq.common.logger.placeslogger;

public final class LogFilePrefs {
    public static final String MAIN_LOG = "LogFilePrefs.MAIN_LOG";
    public static final String DUMP_FILE_LOG = "LogFilePrefs.DUMP_FILE_LOG";
    /**
     * TSOLoggerPlacesFileImpl reads this key as a long through IBuildPrefs and archives the
     * current log file once its size exceeds that many bytes.
     */
    public static final String MAX_LOG_FILE_SIZE = "LogFilePrefs.MAX_LOG_FILE_SIZE";

    /**
     * The keys below all share the LogFilePrefs.StatFilePrefs prefix.
     */
    public static final String ENABLE_STAT_FILES = "LogFilePrefs.ENABLE_STAT_FILES";
    public static final String SENSORS_STATS = "LogFilePrefs.StatFilePrefs.SENSORS_STATS";
    public static final String POLICY_STATS = "LogFilePrefs.StatFilePrefs.POLICY_STATS";
    public static final String DEVICE_STATE_STATS = "LogFilePrefs.StatFilePrefs.DEVICE_STATE_STATS";
    public static final String NETWORK_CONSUMPTION_STATS = "LogFilePrefs.StatFilePrefs.NETWORK_CONSUMPTION_STATS";
}
