package com.intel.wearable.platform.timeiq.common.utils.time;

/**
 * Replaces the real clock with either a frozen time or a fixed offset from real time, and
 * getCurrentTimeMillis (and so timeIsInTheFuture) reads whichever mode is on.
 */
public class TSOTimeUtilDebug extends TSOTimeUtil {
    private long m_fakeTime;
    private long m_offset = Long.MIN_VALUE;
    private boolean m_useFakeTime = false;
    private boolean m_useOffset = false;

    public void setCurrentTimeMillis(long currentTimeMillis) {
        this.m_fakeTime = currentTimeMillis;
        this.m_useFakeTime = true;
    }

    public void setCurrentTimeMillisByOffsetFromReal(long currentTimeMillis) {
        // The offset is fixed at this moment, so the reported time then moves forward with the
        // real clock, starting from the given value.
        this.m_offset = currentTimeMillis - System.currentTimeMillis();
        this.m_useOffset = true;
    }

    public void setUseFakeTime(boolean useFakeTime) {
        this.m_useFakeTime = useFakeTime;
    }

    public void resetTimeToReal() {
        // Resetting stores the current real time as the frozen value, so a later
        // setUseFakeTime(true) freezes the clock at this moment.
        m_fakeTime = System.currentTimeMillis();
        m_useFakeTime = false;
        m_useOffset = false;
    }

    public void turnOffOffset()
    {
        m_useOffset = false;
    }

    @Override
    public long getCurrentTimeMillis() {
        long result;
        // Offset mode takes precedence over frozen time when both are on.
        if (m_useOffset) {
            result = System.currentTimeMillis() + m_offset;
        } else {
            if (m_useFakeTime) {
                result = m_fakeTime;
            } else {
                result = System.currentTimeMillis();
            }
        }
        return result;
    }
}
