/*
 * Callback that receives the current device state, as some DeviceStateData subtype, together with
 * the list of state types that changed.
 */
package com.intel.wearable.platform.timeiq.common.devicestatemanager;

import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.DeviceStateData;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.DeviceStateType;

import java.util.List;

public interface IDeviceStateListener
{
    public <T extends DeviceStateData> void onDeviceStateChange(T deviceStateData, List<DeviceStateType> deviceStateTypeChanges);
}
