/*
 * Connection state of a bluetooth device: unknown, connected or disconnected.
 */
package com.intel.wearable.platform.timeiq.sensors.datatypes.bluetooth;

public enum DeviceConnectionState {
    UNKNOWN,
    CONNECTED,
    DISCONNECTED
}
