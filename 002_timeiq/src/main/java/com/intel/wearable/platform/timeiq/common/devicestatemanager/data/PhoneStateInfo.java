/*
 * Holds an airplane-mode flag, false by default; with no setter, the value is fixed when the
 * object is built.
 */
package com.intel.wearable.platform.timeiq.common.devicestatemanager.data;

public class PhoneStateInfo
{
    private boolean m_isAirplaneMode;
    //default constructor
    public PhoneStateInfo()
    {
        m_isAirplaneMode = false;
    }

    public PhoneStateInfo(final boolean isAirplaneMode)
    {
        m_isAirplaneMode = isAirplaneMode;
    }

    public boolean isAirplaneMode(){ return m_isAirplaneMode; }


}
