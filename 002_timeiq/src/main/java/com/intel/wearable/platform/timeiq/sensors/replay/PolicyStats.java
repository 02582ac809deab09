/*
 * Holds one policy mode with a time span, its length in whole minutes and a count of samples for
 * each sensor type. The first constructor works out the minute count from start and end times. The
 * second takes the minute count directly and leaves both times at zero. Each constructor copies
 * the given counts into the object's own map, so later changes to the caller's map are not seen
 * here.
 */
package com.intel.wearable.platform.timeiq.sensors.replay;

import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.dbobjects.places.policy.PolicyMode;

import java.util.HashMap;
import java.util.Map;

public class PolicyStats {
    private PolicyMode policyMode;
    private long     startTime;
    private long     endTime;
    private long            durationInMinutes;
    /**
     * The constructors fill this HashMap entry by entry, while the setter replaces it with the
     * passed map itself.
     */
    private Map<SensorType, Integer> sensorsSampleCounter = new HashMap<>();

    public PolicyStats(PolicyMode policyMode, long startTime, long endTime, Map<SensorType, Integer> sensorsSampleCounter) {
        this.policyMode = policyMode;
        this.startTime = startTime;
        this.endTime = endTime;
        // Integer division truncates to whole minutes: 150000 ms between start and end gives 2,
        // and any span under 60000 ms gives 0.
        this.durationInMinutes = (endTime - startTime) / 60000L;
        for (SensorType sensorType: sensorsSampleCounter.keySet()){
            this.sensorsSampleCounter.put(sensorType, sensorsSampleCounter.get(sensorType));
        }
    }

    /**
     * Only the duration is given here, so startTime and endTime keep their default of zero.
     */
    public PolicyStats(PolicyMode policyMode, int durationInMinutes, Map<SensorType, Integer> sensorsSampleCounter) {
        this.policyMode = policyMode;
        this.durationInMinutes = durationInMinutes;
        for (SensorType sensorType: sensorsSampleCounter.keySet()){
            this.sensorsSampleCounter.put(sensorType, sensorsSampleCounter.get(sensorType));
        }
    }

    public Map<SensorType, Integer> getSensorsSampleCounter() {
        return sensorsSampleCounter;
    }

    public void setSensorsSampleCounter(Map<SensorType, Integer> sensorsSampleCounter) {
        this.sensorsSampleCounter = sensorsSampleCounter;
    }

    public long getDurationInMinutes() {
        return durationInMinutes;
    }

    public void setDurationInMinutes(long durationInMinutes) {
        this.durationInMinutes = durationInMinutes;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public PolicyMode getPolicyMode() {
        return policyMode;
    }

    public void setPolicyMode(PolicyMode policyMode) {
        this.policyMode = policyMode;
    }
}
