/*
 * The kinds of device state change listed to IDeviceStateListener alongside the new state data.
 */
package com.intel.wearable.platform.timeiq.common.devicestatemanager.data;

public enum DeviceStateType
{
    BATTERY_LEVEL,
    BATTERY_CHARGE,
    NETWORK_AVAILABLE,
    NETWORK_WIFI_AVAILABLE,
    NETWORK_ROAMING,
    NETWORK_SEND_DATA,
    LOCATION_SERVICES_GPS_AVAILABLE,
    PHONE_AIRPLANE_MODE,
    TIMEZONE
}
