/*
 * Mutable holder of one flag telling whether GPS is available, with a copy constructor and a
 * setter.
 */
package com.intel.wearable.platform.timeiq.common.devicestatemanager.data;

public class LocationServicesStateInfo
{
    private boolean m_isGPSAvailable;

    //default constructor
    public LocationServicesStateInfo()
    {
        // The no-argument default reports GPS as available, unlike NetworkStateInfo, whose default
        // flags are all false.
        m_isGPSAvailable = true;
    }
    public LocationServicesStateInfo(final boolean isGPSAvailable)
    {
        m_isGPSAvailable = isGPSAvailable;

    }
    //copy constructor
    public LocationServicesStateInfo(final LocationServicesStateInfo locationServicesStateInfo)
    {
        this(locationServicesStateInfo.isGPSAvailable());
    }

    public final boolean isGPSAvailable(){ return m_isGPSAvailable; }

    public void setGPSAvailable(boolean isGPSAvailable){ m_isGPSAvailable = isGPSAvailable; }


}
