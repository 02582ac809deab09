/*
 * Wraps a device time zone id string, which may be null. toString returns the bare id, and equals
 * and hashCode depend on that id alone, so two states that both hold null are equal.
 */
package com.intel.wearable.platform.timeiq.sensors.datatypes.devicestate;

/**
 * The device time zone id. Stored as its toString(), which the String constructor reads back.
 */
public class TimeZoneState {
    private String m_timeZoneId;

    public TimeZoneState() {
    }

    public TimeZoneState(String timeZoneId) {
        m_timeZoneId = timeZoneId;
    }

    public String getTimeZoneId() {
        return m_timeZoneId;
    }

    public void setTimeZoneId(String timeZoneId) {
        m_timeZoneId = timeZoneId;
    }

    @Override
    public String toString() {
        // Returns null, not the text "null", when no id has been set.
        return m_timeZoneId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses instanceof rather than a class check, so an instance of a subclass with the same id
        // also compares equal.
        if (!(o instanceof TimeZoneState)) return false;

        TimeZoneState that = (TimeZoneState) o;
        return m_timeZoneId != null ? m_timeZoneId.equals(that.m_timeZoneId) : that.m_timeZoneId == null;
    }

    @Override
    public int hashCode() {
        return m_timeZoneId != null ? m_timeZoneId.hashCode() : 0;
    }
}
