/*
 * Immutable pairing of a state value with a timestamp. Two instances are equal only when both the
 * value and the timestamp match, and hashCode combines the same two parts.
 */
package com.intel.wearable.platform.timeiq.common.devicestatemanager.data;

public class DeviceStateData <T>
{
    protected final T m_data;
    protected final long m_timeStamp;

    public DeviceStateData(T data, final long timeStamp)
    {
        m_data = data;
        m_timeStamp = timeStamp;
    }

    public DeviceStateData(final DeviceStateData deviceStateData)
    {
        // Raw parameter type, so the data is cast unchecked to T; the data reference is shared,
        // not copied.
        this((T)deviceStateData.getData(), deviceStateData.getTimeStamp());
    }

    public final T getData(){ return m_data; }
    public long getTimeStamp(){ return m_timeStamp; }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        // Comparing getClass() means a subclass instance never equals a base-class instance, even
        // when the data and timestamp match.
        if (o == null || getClass() != o.getClass()) return false;

        DeviceStateData<?> that = (DeviceStateData<?>) o;

        if (m_timeStamp != that.m_timeStamp) return false;
        return m_data != null ? m_data.equals(that.m_data) : that.m_data == null;

    }

    @Override
    public int hashCode()
    {
        int result = m_data != null ? m_data.hashCode() : 0;
        // Folds the 64-bit timestamp into an int by XOR of its high and low halves; for 2^32+5 the
        // low 32 bits become 5 xor 1 = 4.
        result = 31 * result + (int) (m_timeStamp ^ (m_timeStamp >>> 32));
        return result;
    }
}
