package com.intel.wearable.platform.timeiq.sensors.logger;

/**
 * The stats files StatsFileLogger writes, one stream each.
 */
public enum StatsFileType {
    SENSORS,
    POLICY,
    DEVICE_STATE,
    NETWORK_CONSUMPTION
}
