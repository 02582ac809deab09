/*
 * Writes messages to stats files chosen by type, and closes them all.
 */
package com.intel.wearable.platform.timeiq.sensors.logger;

public interface IStatsFileLogger {
    void writeToStatsFile(StatsFileType statsFileType, String msg);

    void closeStatsFiles();
}
