/*
 * Contract for a source of device state: battery level and charge method, network and GPS
 * availability, plus listener registration so callers can be told of changes.
 */
package com.intel.wearable.platform.timeiq.common.devicestatemanager;

import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.ChargeMethod;

public interface IDeviceStateManager
{
    public void registerListener(IDeviceStateListener listener);
    public void unRegisterListener(IDeviceStateListener listener);

    public int getBatteryLevel();
    public ChargeMethod getChargingMethod();


    public boolean isSendDataOverNetwork();
    public boolean isNetworkRoaming();
    public boolean isNetworkOverWifi();
    public boolean isNetworkAvailable();

    public boolean isGPSAvailable();
}
