/*
 * Holds one sensor's status: whether it is always on, its state, whether it runs under the current
 * policy, how many receivers use it, and its sample interval. Equality and hashing cover all five
 * fields.
 */
package com.intel.wearable.platform.timeiq.sensors.engine;

import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.SensorStateType;

class SensorStatusInfo {
    boolean alwaysOn = false;
    boolean runningOnCurrentPolicy = false;
    SensorStateType m_sensorStateType;
    int receiversCount = 0;
    long sampleInterval = -1;

    public SensorStatusInfo(boolean alwaysOn, SensorStateType sensorStateType, boolean runningOnCurrentPolicy, int receiversCount, long sampleInterval) {
        this.alwaysOn = alwaysOn;
        this.m_sensorStateType = sensorStateType;
        this.runningOnCurrentPolicy = runningOnCurrentPolicy;
        this.receiversCount = receiversCount;
        this.sampleInterval = sampleInterval;
    }

    public boolean isAlwaysOn() {
        return alwaysOn;
    }

    public boolean isRunningOnCurrentPolicy() {
        return runningOnCurrentPolicy;
    }

    public SensorStateType getSensorStateType() {
        return m_sensorStateType;
    }

    public int getReceiversCount() {
        return receiversCount;
    }

    public long getSampleInterval() {
        return sampleInterval;
    }

    public void setRunningOnCurrentPolicy(boolean runningOnCurrentPolicy) {
        this.runningOnCurrentPolicy = runningOnCurrentPolicy;
    }

    public void setSensorStateType(SensorStateType sensorStateType) {
        this.m_sensorStateType = sensorStateType;
    }

    public void setSampleInterval(long sampleInterval) {
        this.sampleInterval = sampleInterval;
    }

    public void addReceiver() {
        receiversCount++;
    }

    public void removeReceiver() {
        // Floors the count at zero, so removing from a count of 0 leaves 0.
        if (receiversCount > 0) {
            receiversCount--;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SensorStatusInfo that = (SensorStatusInfo) o;

        // Two instances are equal only if all five fields match.
        if (alwaysOn != that.alwaysOn) return false;
        if (runningOnCurrentPolicy != that.runningOnCurrentPolicy) return false;
        if (receiversCount != that.receiversCount) return false;
        if (sampleInterval != that.sampleInterval) return false;
        return m_sensorStateType == that.m_sensorStateType;

    }

    @Override
    public int hashCode() {
        int result = (alwaysOn ? 1 : 0);
        result = 31 * result + (runningOnCurrentPolicy ? 1 : 0);
        // Because the setters and the receiver counters change fields used here, a mutated
        // instance hashes differently.
        result = 31 * result + m_sensorStateType.hashCode();
        result = 31 * result + receiversCount;
        // Folds the long into an int by XOR of its halves. For example, 4294967301 (2^32 + 5)
        // gives 1 XOR 5 = 4.
        result = 31 * result + (int) (sampleInterval ^ (sampleInterval >>> 32));
        return result;
    }
}
