package com.intel.wearable.platform.timeiq.sensors.engine;

/**
 * Platform information about the sensor that produced a sample (BaseSensorData.getSensorInfo).
 */
public class SensorPlatformMetaData {
}
