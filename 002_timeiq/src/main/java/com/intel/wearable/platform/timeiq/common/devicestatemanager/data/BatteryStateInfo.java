/*
 * Mutable holder for a battery reading made of a level and a charge method, with a copy
 * constructor and getters and setters for both values.
 */
package com.intel.wearable.platform.timeiq.common.devicestatemanager.data;

public class BatteryStateInfo
{
    private int m_batteryLevel;
    private ChargeMethod m_chargeMethod;

    //default constructor
    public BatteryStateInfo()
    {
        // A reading built with no arguments has level -1 and a null charge method.
        m_batteryLevel = -1;
    }
    public BatteryStateInfo(final int batteryLevel, final ChargeMethod chargeMethod)
    {
        m_batteryLevel = batteryLevel;
        m_chargeMethod = chargeMethod;

    }
    //copy constructor
    public BatteryStateInfo(final BatteryStateInfo batteryStateInfo)
    {
        // The copy shares the same ChargeMethod reference as the source.
        this(batteryStateInfo.m_batteryLevel, batteryStateInfo.getChargeMethod());
    }

    public final int getBatteryLevel(){ return m_batteryLevel; }
    public final ChargeMethod getChargeMethod(){ return m_chargeMethod; }

    public void setBatteryLevel(int batteryLevel){ m_batteryLevel = batteryLevel; }
    public void setChargeMethod(ChargeMethod chargeMethod){ m_chargeMethod = chargeMethod; }


}
