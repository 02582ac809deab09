package com.intel.wearable.platform.timeiq.dbobjects.places;

/**
 * The kinds of sensor samples; stored and sent by name.
 */
public enum SensorType {
    GPS, FUSED, WIFI, ACTIVITY, BATTERY, BLUETOOTH, NETWORK, DEVICE_STATE, PEDOMETER, USER_INPUT, NA
}
