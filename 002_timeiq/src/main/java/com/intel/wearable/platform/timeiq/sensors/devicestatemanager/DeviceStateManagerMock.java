/*
 * Implements IDeviceStateManager with no sensors and no listeners: the getters read public
 * state-info fields that a caller sets directly, and reset swaps in fresh default instances.
 */
package com.intel.wearable.platform.timeiq.sensors.devicestatemanager;

import com.intel.wearable.platform.timeiq.common.devicestatemanager.IDeviceStateListener;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.IDeviceStateManager;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.BatteryStateInfo;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.ChargeMethod;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.LocationServicesStateInfo;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.NetworkStateInfo;

public class DeviceStateManagerMock implements IDeviceStateManager {

    /**
     * Uses DeviceStateManager's simple name, so any log line would read as coming from
     * DeviceStateManager.
     */
    private static final String TAG = DeviceStateManager.class.getSimpleName();

    /**
     * Public and mutable so a caller can set network, battery and GPS values directly; the getters
     * read whatever object these fields hold at call time.
     */
    public NetworkStateInfo m_networkStateInfo = new NetworkStateInfo();
    public BatteryStateInfo m_batteryStateInfo = new BatteryStateInfo();
    public LocationServicesStateInfo m_locationServicesStateInfo = new LocationServicesStateInfo();


    /////////////////////////
    //                     //
    //  Listener Methods   //
    //                     //
    /////////////////////////

    @Override
    public void registerListener(IDeviceStateListener deviceStateListener) {
    }

    /**
     * Registration calls do nothing and no callbacks are sent, since nothing here produces change
     * events.
     */
    @Override
    public void unRegisterListener(IDeviceStateListener deviceStateListener) {
    }

    //////////////////////////////////////
    //                                  //
    //            Getters               //
    //                                  //
    //////////////////////////////////////

    @Override
    public int getBatteryLevel() {
        return m_batteryStateInfo.getBatteryLevel();
    }

    @Override
    public ChargeMethod getChargingMethod() {
        return m_batteryStateInfo.getChargeMethod();
    }

    @Override
    public boolean isSendDataOverNetwork() {
        return m_networkStateInfo.isSendDataOverNetwork();
    }

    @Override
    public boolean isNetworkRoaming() {
        return m_networkStateInfo.isRoaming();
    }

    @Override
    public boolean isNetworkOverWifi() {
        return m_networkStateInfo.isNetworkOverWifi();
    }

    @Override
    public boolean isNetworkAvailable() {
        return m_networkStateInfo.isNetworkAvailable();
    }

    @Override
    public boolean isGPSAvailable(){
        return m_locationServicesStateInfo.isGPSAvailable();
    }

    /**
     * Replaces the objects instead of clearing them, so a reference taken earlier to an old field
     * keeps its old values while the getters see the new defaults.
     */
    public void reset() {
        m_networkStateInfo = new NetworkStateInfo();
        m_batteryStateInfo = new BatteryStateInfo();
        m_locationServicesStateInfo = new LocationServicesStateInfo();
    }
}
