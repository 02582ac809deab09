/*
 * Network connectivity state, telling wifi from other links and roaming from not roaming.
 */
package com.intel.wearable.platform.timeiq.sensors.datatypes.devicestate;

public enum NetworkState {
    DISCONNECTED,
    CONNECTED_NON_WIFI,
    CONNECTED_WIFI,
    CONNECTED_ROAMING_NON_WIFI,
    CONNECTED_ROAMING_WIFI
}
