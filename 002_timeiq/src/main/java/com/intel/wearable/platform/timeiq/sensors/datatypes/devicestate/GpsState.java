/*
 * Enumerates the GPS receiver states a DeviceStateSensorData can report.
 */
package com.intel.wearable.platform.timeiq.sensors.datatypes.devicestate;

public enum GpsState {
    GPS_STARTED,
    GPS_STOPPED,
    GPS_FIX,
    GPS_SEARCHING
}
