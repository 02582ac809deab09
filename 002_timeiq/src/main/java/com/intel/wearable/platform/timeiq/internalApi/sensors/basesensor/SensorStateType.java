package com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor;

/**
 * Life-cycle state of a sensor, held by SensorState.
 */
public enum SensorStateType {
    NotInitiated,
    Started,
    Stopped,
    Paused,
    Resumed,
    Suspended,
    ERROR,
    UNKNOWN
}
