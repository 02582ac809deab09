/*
 * Holds whether one sensor runs, its current sampling interval in milliseconds, and the lowest
 * interval it may be set to. Only the sample interval can change after construction, through
 * setSampleInterval. equals and hashCode cover all three fields.
 */
package com.intel.wearable.platform.timeiq.sensors.resourcemanager.policy;

public class SingleSensorPolicy {

    boolean m_isRunning;
    long m_sampleInterval;
    long m_minSampleInterval;

    public SingleSensorPolicy(boolean isRunning, long sampleInterval) {
        // With no separate minimum, the minimum equals the starting interval.
        this(isRunning, sampleInterval, sampleInterval);
    }

    public SingleSensorPolicy(boolean isRunning, long sampleInterval, long minSampleInterval) {
        m_isRunning = isRunning;
        m_sampleInterval = sampleInterval;
        m_minSampleInterval = minSampleInterval;
    }

    public boolean isRunning() {
        return m_isRunning;
    }

    public long getSampleInterval() {
        return m_sampleInterval;
    }

    public long getMinSampleInterval() {
        return m_minSampleInterval;
    }

    /**
     * Stores the value as given, without comparing it to the minimum or touching the running flag.
     */
    public void setSampleInterval(long sampleInterval) {
        this.m_sampleInterval = sampleInterval;
    }

    @Override
    public String toString() {
        // The text contains only the two intervals.
        return "SingleSensorPolicy{" +
                "" +
                ", sampleInterval=" + m_sampleInterval +
                ", minSampleInterval=" + m_minSampleInterval +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SingleSensorPolicy that = (SingleSensorPolicy) o;

        if (m_isRunning != that.m_isRunning) return false;
        if (m_minSampleInterval != that.m_minSampleInterval) return false;
        return m_sampleInterval == that.m_sampleInterval;

    }

    @Override
    public int hashCode() {
        int result = (m_isRunning ? 1 : 0);
        // Each long is folded to 32 bits by XORing its high and low halves. For example, 30000 has
        // no high bits and stays 30000.
        result = 31 * result + (int) (m_sampleInterval ^ (m_sampleInterval >>> 32));
        result = 31 * result + (int) (m_minSampleInterval ^ (m_minSampleInterval >>> 32));
        return result;
    }
}
