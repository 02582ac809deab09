/*
 * Records one switch between two SDKPolicy objects together with a caller-supplied timestamp. The
 * constructor sets all three fields, getters expose them, and no method of this class changes them
 * afterwards.
 */
package com.intel.wearable.platform.timeiq.sensors.resourcemanager.policy;

public class PolicyChangeInfo {
	
    private SDKPolicy m_previousPolicy;
    private SDKPolicy m_newPolicy;
    private long m_timeStamp;

    public PolicyChangeInfo(SDKPolicy previousPolicy, SDKPolicy newPolicy,
                            long timeStamp) {
        m_previousPolicy = previousPolicy;
        m_newPolicy = newPolicy;
        m_timeStamp = timeStamp;
    }

    public SDKPolicy getPreviousPolicy() {
        return m_previousPolicy;
    }

    public SDKPolicy getNewPolicy() {
        return m_newPolicy;
    }

    public long getTimeStamp() {
        return m_timeStamp;
    }
}
