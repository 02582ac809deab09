/*
 * Holds the active PolicyMode and a private per-sensor table loaded from PolicyConfig, and answers
 * lookups on it by SensorType. Lookups return sentinels instead of throwing when a sensor has no
 * entry. Interval changes edit the SingleSensorPolicy objects in that table directly.
 */
package com.intel.wearable.platform.timeiq.sensors.resourcemanager.policy;

import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.dbobjects.places.policy.PolicyMode;

import java.util.Map;

public class SDKPolicy {

    private PolicyMode m_policyMode;
    /**
     * Protected so that subclasses can replace or edit the table. getAllSensorPolicies hands out
     * this same map, not a copy.
     */
    protected Map<SensorType, SingleSensorPolicy> m_sensorPolicies;

    public SDKPolicy(PolicyMode policyMode) {
        this.m_policyMode = policyMode;
        m_sensorPolicies = PolicyConfig.loadPolicyData(policyMode);
    }

    public PolicyMode getPolicyMode() {
        return m_policyMode;
    }

    public Map<SensorType, SingleSensorPolicy> getAllSensorPolicies() {
        return m_sensorPolicies;
    }

    public long getSampleInterval(SensorType sensorType) {
        SingleSensorPolicy sensorPolicy = findSensorPolicy(sensorType);
        if (sensorPolicy != null)
            return sensorPolicy.getSampleInterval();
        // Returns -2 for an unlisted sensor, while a stopped listed sensor returns its stored -1.
        return PolicyConfig.NOT_LISTED;
    }

    public boolean isRunning(SensorType sensorType) {
        SingleSensorPolicy sensorPolicy = findSensorPolicy(sensorType);
        if (sensorPolicy != null)
            return sensorPolicy.isRunning();
        // An unlisted sensor counts as not running.
        return false;
    }

    public long getMinSampleInterval(SensorType sensorType) {
        SingleSensorPolicy sensorPolicy = findSensorPolicy(sensorType);
        if (sensorPolicy != null)
            return sensorPolicy.getMinSampleInterval();
        return PolicyConfig.NOT_LISTED;
    }

    /**
     * True when the request is at least the sensor's minimum. For example, STATIC fused accepts
     * 30000 ms and refuses 20000 ms. An unlisted sensor gives false. The policy mode is not
     * checked here, which changeSampleInterval does separately.
     */
    public boolean validateChangeSampleInterval(SensorType sensorType, long requestedIntervalInMillis) {
        SingleSensorPolicy sensorPolicy = findSensorPolicy(sensorType);
        if (sensorPolicy != null) {
            if (requestedIntervalInMillis >= sensorPolicy.getMinSampleInterval())
                return true;
        }
        return false;
    }

    // Changes are refused while in a power saving mode; the interval itself is not validated here
    public boolean changeSampleInterval(SensorType sensorType, long requestedIntervalInMillis) {
        if (PolicyConfig.allowedChangesOnPolicy(this.m_policyMode)) {
            SingleSensorPolicy sensorPolicy = findSensorPolicy(sensorType);
            if (sensorPolicy != null) {
                sensorPolicy.setSampleInterval(requestedIntervalInMillis);
                return true;
            }
        }
        return false;
    }

    private SingleSensorPolicy findSensorPolicy(SensorType sensorType) {
        // Both a null and an empty table give null, which every caller maps to its "not listed"
        // result.
        if (m_sensorPolicies != null && !m_sensorPolicies.isEmpty())
            return m_sensorPolicies.get(sensorType);
        return null;
    }
}
