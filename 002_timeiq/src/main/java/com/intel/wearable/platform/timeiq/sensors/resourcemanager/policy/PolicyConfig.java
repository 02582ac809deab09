/*
 * Builds the fixed table of per-sensor run state and sampling intervals for each PolicyMode, and
 * defines the millisecond constants and sentinel values used across the policy classes. SDKPolicy
 * calls loadPolicyData once per instance to get its own table, and calls allowedChangesOnPolicy to
 * decide whether that table may be changed later. Intervals are in milliseconds and come from
 * TimeUnit conversions, so for example MILLIS_OF_2_MINUTES is 120 * 1000 = 120000.
 */
package com.intel.wearable.platform.timeiq.sensors.resourcemanager.policy;

import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.dbobjects.places.policy.PolicyMode;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class PolicyConfig {
    public static final long MILLIS_OF_1_SECOND = TimeUnit.SECONDS.toMillis(1);
    public static final long MILLIS_OF_10_SECONDS = TimeUnit.SECONDS.toMillis(10);
    public static final long MILLIS_OF_30_SECONDS = TimeUnit.SECONDS.toMillis(30);
    public static final long MILLIS_OF_1_MINUTE = TimeUnit.SECONDS.toMillis(60);
    public static final long MILLIS_OF_2_MINUTES = TimeUnit.SECONDS.toMillis(120);
    public static final long MILLIS_OF_5_MINUTES = TimeUnit.SECONDS.toMillis(300);
    public static final long MILLIS_OF_10_MINUTES = TimeUnit.SECONDS.toMillis(600);
    public static final long MILLIS_OF_1_HOUR = TimeUnit.SECONDS.toMillis(3600);
    /**
     * Sentinel for a stopped sensor; PolicyHistoryInfo also stores it for any sensor that is not
     * running. It is kept apart from NOT_LISTED (-2) so that callers can tell a stopped sensor
     * from one that has no entry at all.
     */
    public static final long MILLIS_OF_STOPPED = -1;
    /**
     * A zero interval is set for battery, bluetooth and device state in every mode.
     */
    public static final long MILLIS_OF_0_SECONDS = 0;
    /**
     * Returned by SDKPolicy when the requested sensor has no entry in its table.
     */
    public static final long NOT_LISTED = -2;
    public static final boolean RUNNING = true;
    public static final boolean STOPPED = false;

    public static final int CRITICAL_BATTERY_LEVEL = 5;
    public static final int POWER_SAVE_BATTERY_LEVEL = 20;

    /**
     * 15 * 60 * 1000 = 900000 ms, which is 15 minutes.
     */
    public static final long MIN_STILL_TIME_IN_MILLIS = 15 * 60 * 1000;


    /**
     * Returns a new HashMap filled with new SingleSensorPolicy objects on every call, so an
     * SDKPolicy that changes an interval does not affect tables built for other instances. A mode
     * that matches none of the cases gives an empty map, and a null mode throws
     * NullPointerException at the switch. Each case lists the same eight sensor types.
     */
    public static Map<SensorType, SingleSensorPolicy> loadPolicyData(PolicyMode policyMode) {
        Map<SensorType, SingleSensorPolicy> sensorPolicies = new HashMap<>();
        switch (policyMode) {
            // Shortest intervals of all modes: GPS at 1000 ms and activity at 10000 ms. The
            // two-argument constructor makes the minimum equal to the interval, so
            // validateChangeSampleInterval refuses anything shorter, for example 500 ms for GPS.
            case REGULAR:
                //activity
                sensorPolicies.put(SensorType.ACTIVITY, new SingleSensorPolicy(RUNNING, MILLIS_OF_10_SECONDS));
                //battery
                sensorPolicies.put(SensorType.BATTERY, new SingleSensorPolicy(RUNNING, MILLIS_OF_0_SECONDS));
                //bluetooth
                sensorPolicies.put(SensorType.BLUETOOTH, new SingleSensorPolicy(RUNNING, MILLIS_OF_0_SECONDS));
                //fused
                sensorPolicies.put(SensorType.FUSED, new SingleSensorPolicy(RUNNING, MILLIS_OF_30_SECONDS));
                //gps
                sensorPolicies.put(SensorType.GPS, new SingleSensorPolicy(RUNNING, MILLIS_OF_1_SECOND));
                //wifi
                sensorPolicies.put(SensorType.WIFI, new SingleSensorPolicy(RUNNING, MILLIS_OF_30_SECONDS));
                //deviceState
                sensorPolicies.put(SensorType.DEVICE_STATE, new SingleSensorPolicy(RUNNING, MILLIS_OF_0_SECONDS));
                //NETWORK
                sensorPolicies.put(SensorType.NETWORK, new SingleSensorPolicy(RUNNING, MILLIS_OF_1_HOUR));
                break;
            // GPS is stopped and WiFi drops to 5 minutes. Fused is the one entry built with a
            // separate minimum: it samples every 300000 ms but accepts a requested interval down
            // to 30000 ms.
            case STATIC:
                //activity
                sensorPolicies.put(SensorType.ACTIVITY, new SingleSensorPolicy(RUNNING, MILLIS_OF_30_SECONDS));
                //battery
                sensorPolicies.put(SensorType.BATTERY, new SingleSensorPolicy(RUNNING, MILLIS_OF_0_SECONDS));
                //bluetooth
                sensorPolicies.put(SensorType.BLUETOOTH, new SingleSensorPolicy(RUNNING, MILLIS_OF_0_SECONDS));
                //fused
                sensorPolicies.put(SensorType.FUSED, new SingleSensorPolicy(RUNNING, MILLIS_OF_5_MINUTES, MILLIS_OF_30_SECONDS));
                //gps
                sensorPolicies.put(SensorType.GPS, new SingleSensorPolicy(STOPPED, MILLIS_OF_STOPPED));
                //wifi
                sensorPolicies.put(SensorType.WIFI, new SingleSensorPolicy(RUNNING, MILLIS_OF_5_MINUTES));
                //deviceState
                sensorPolicies.put(SensorType.DEVICE_STATE, new SingleSensorPolicy(RUNNING, MILLIS_OF_0_SECONDS));
                //NETWORK
                sensorPolicies.put(SensorType.NETWORK, new SingleSensorPolicy(RUNNING, MILLIS_OF_1_HOUR));
                break;
            // Same as STATIC except that fused also uses the two-argument form. Its minimum is
            // therefore 300000 ms, and a 30000 ms request that STATIC accepts is refused here.
            case POWER_SAVE:
                //activity
                sensorPolicies.put(SensorType.ACTIVITY, new SingleSensorPolicy(RUNNING, MILLIS_OF_30_SECONDS));
                //battery
                sensorPolicies.put(SensorType.BATTERY, new SingleSensorPolicy(RUNNING, MILLIS_OF_0_SECONDS));
                //bluetooth
                sensorPolicies.put(SensorType.BLUETOOTH, new SingleSensorPolicy(RUNNING, MILLIS_OF_0_SECONDS));
                //fused
                sensorPolicies.put(SensorType.FUSED, new SingleSensorPolicy(RUNNING, MILLIS_OF_5_MINUTES));
                //gps
                sensorPolicies.put(SensorType.GPS, new SingleSensorPolicy(STOPPED, MILLIS_OF_STOPPED));
                //wifi
                sensorPolicies.put(SensorType.WIFI, new SingleSensorPolicy(RUNNING, MILLIS_OF_5_MINUTES));
                //deviceState
                sensorPolicies.put(SensorType.DEVICE_STATE, new SingleSensorPolicy(RUNNING, MILLIS_OF_0_SECONDS));
                //NETWORK
                sensorPolicies.put(SensorType.NETWORK, new SingleSensorPolicy(RUNNING, MILLIS_OF_1_HOUR));
                break;
            // Slowest intervals: activity goes to 60000 ms, and fused and WiFi to 600000 ms.
            // Network stays at one hour, as in every mode.
            case POWER_CRITICAL:
                //activity
                sensorPolicies.put(SensorType.ACTIVITY, new SingleSensorPolicy(RUNNING, MILLIS_OF_1_MINUTE));
                //battery
                sensorPolicies.put(SensorType.BATTERY, new SingleSensorPolicy(RUNNING, MILLIS_OF_0_SECONDS));
                //bluetooth
                sensorPolicies.put(SensorType.BLUETOOTH, new SingleSensorPolicy(RUNNING, MILLIS_OF_0_SECONDS));
                //fused
                sensorPolicies.put(SensorType.FUSED, new SingleSensorPolicy(RUNNING, MILLIS_OF_10_MINUTES));
                //gps
                sensorPolicies.put(SensorType.GPS, new SingleSensorPolicy(STOPPED, MILLIS_OF_STOPPED));
                //wifi
                sensorPolicies.put(SensorType.WIFI, new SingleSensorPolicy(RUNNING, MILLIS_OF_10_MINUTES));
                //deviceState
                sensorPolicies.put(SensorType.DEVICE_STATE, new SingleSensorPolicy(RUNNING, MILLIS_OF_0_SECONDS));
                //NETWORK
                sensorPolicies.put(SensorType.NETWORK, new SingleSensorPolicy(RUNNING, MILLIS_OF_1_HOUR));
                break;
        }
        return sensorPolicies;
    }

    /**
     * Returns false for POWER_SAVE and POWER_CRITICAL and true for every other mode, so
     * SDKPolicy.changeSampleInterval refuses changes only in those two modes. A null mode throws
     * NullPointerException because equals is called on it.
     */
    public static boolean allowedChangesOnPolicy(PolicyMode policyMode) {
        boolean allow = true;
        if (policyMode.equals(PolicyMode.POWER_SAVE) || policyMode.equals(PolicyMode.POWER_CRITICAL)) {
            allow = false;
        }
        return allow;
    }
}
