/*
 * Describes one sensor's requested sample interval and whether its receiver wants change updates;
 * the no-argument form means default parameters.
 */
package com.intel.wearable.platform.timeiq.sensors.resourcemanager;

public class SensorModeRequest {
    /**
     * -1 marks the default interval.
     */
    private  long m_sampleIntervalInMillis = -1L;
    private  boolean m_shouldListenToChangeUpdates;

    //for default requests
    public SensorModeRequest(){
        m_sampleIntervalInMillis = -1L;
        m_shouldListenToChangeUpdates = false;
    }

    /**
     * Any explicit interval, even -1, also turns change updates on, so it never equals a default
     * request.
     */
    public SensorModeRequest(long sampleIntervalInMillis) {
        m_sampleIntervalInMillis = sampleIntervalInMillis;
        m_shouldListenToChangeUpdates = true;
    }

    public long getSampleIntervalInMillis() {
        return m_sampleIntervalInMillis;
    }

    public boolean shouldListenToChangeUpdates() {
        return m_shouldListenToChangeUpdates;
    }

    ///////////////////////////////////////////////////////////////////////////
    // String supplier
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public String toString() {
        return "SensorModeRequest{" +
                ", SampleIntervalInMillis=" + m_sampleIntervalInMillis +
                ", shouldListenToChangeUpdates=" + m_shouldListenToChangeUpdates +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SensorModeRequest request = (SensorModeRequest) o;

        // Both fields must match; equal objects therefore also hash equally below.
        if (m_sampleIntervalInMillis != request.m_sampleIntervalInMillis) return false;

        if (m_shouldListenToChangeUpdates != request.m_shouldListenToChangeUpdates) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit interval into 32 bits by xoring its high and low halves. Example: 60000
        // ms with change updates gives 60000 * 31 + 1 = 1,860,001.
        int result = (int) (m_sampleIntervalInMillis ^ ( m_sampleIntervalInMillis >>>32));
        result = 31 * result + (m_shouldListenToChangeUpdates ? 1 : 0);
        return result;
    }
}
