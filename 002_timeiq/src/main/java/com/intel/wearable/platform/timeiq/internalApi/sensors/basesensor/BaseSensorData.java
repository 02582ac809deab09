/*
 * Holds one sensor event, made up of its SensorType, a summary string and a timestamp. equals and
 * hashCode both use all three fields. objectToMap and initObjectFromMap convert the event to and
 * from a string-keyed map under the public field-name constants. getSensorInfo returns null here
 * so that subclasses can supply metadata.
 */
package com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.common.utils.time.DateFormatType;
import com.intel.wearable.platform.timeiq.common.utils.time.PlacesTimeFormatUtil;
import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.sensors.engine.SensorPlatformMetaData;

import java.util.HashMap;
import java.util.Map;

public class BaseSensorData implements IMappable {
    public static final String SENSOR_TYPE_FIELD = "m_sensorType";
    public static final String SUMMARY_FIELD = "m_summary";
    public static final String TIME_STAMP_FIELD = "m_timeStamp";
    private SensorType m_sensorType;
    private String m_summary;
    private long m_timeStamp;

    public BaseSensorData() {
    }

    /**
     * @param sensorType - the type of the sensor
     * @param summary    - summary of the event
     * @param timeStamp  - the time when accrued
     */
    public BaseSensorData(SensorType sensorType, String summary, long timeStamp) {
        m_sensorType = sensorType;
        m_summary = summary;
        m_timeStamp = timeStamp;
    }

    /**
     * override if necessary, return the sensor information
     * @return the sensor information, null by default
     */
    public SensorPlatformMetaData getSensorInfo() {
        // Callers must handle null, because the base class carries no platform metadata.
        return null;
    }

    public SensorType getSensorType() {
        return m_sensorType;
    }

    public String getSummary() {
        return m_summary;
    }

    public long getTimeStamp() {
        return m_timeStamp;
    }

    @Override
    public String toString() {
        return m_sensorType + ", Summary='" + m_summary + '\'' + ", TimeStamp=" + PlacesTimeFormatUtil.convertTimeStampToDateString(m_timeStamp, DateFormatType.TRIMMED);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The instanceof check lets a subclass instance equal a base instance that has the same
        // three fields.
        if (!(o instanceof BaseSensorData)) return false;

        BaseSensorData that = (BaseSensorData) o;

        if (m_timeStamp != that.m_timeStamp) return false;
        if (m_sensorType != that.m_sensorType) return false;
        // The summary check is null-safe: two null summaries are equal, and null against non-null
        // is not.
        return !(m_summary != null ? !m_summary.equals(that.m_summary) : that.m_summary != null);

    }

    @Override
    public int hashCode() {
        int result = m_sensorType != null ? m_sensorType.hashCode() : 0;
        result = 31 * result + (m_summary != null ? m_summary.hashCode() : 0);
        // Folds the 64-bit timestamp into an int by XOR of its high and low halves; for
        // 0x100000001 the halves 1 and 1 cancel, so this step adds 0.
        result = 31 * result + (int) (m_timeStamp ^ (m_timeStamp >>> 32));
        return result;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> stringObjectMap) {
        if (stringObjectMap != null) {
            // The type entry must hold a valid constant name; a missing entry passes null to
            // valueOf, which throws NullPointerException.
            this.m_sensorType = SensorType.valueOf((String) stringObjectMap.get(SENSOR_TYPE_FIELD));
            this.m_summary = (String) stringObjectMap.get(SUMMARY_FIELD);
            // The timestamp may arrive as a Double, which longValue truncates, or as a Long; any
            // other type or a missing entry keeps the previous value, which is 0 on a new
            // instance.
            if (stringObjectMap.get(TIME_STAMP_FIELD) instanceof Double) {
                this.m_timeStamp = ((Double) stringObjectMap.get(TIME_STAMP_FIELD)).longValue();
            } else if (stringObjectMap.get(TIME_STAMP_FIELD) instanceof Long) {
                this.m_timeStamp = (Long) stringObjectMap.get(TIME_STAMP_FIELD);
            }
        }

    }

    @Override
    public Map<String, Object> objectToMap() {

        Map<String, Object> objectMap = new HashMap<>();
        if (m_summary != null) {
            objectMap.put(SUMMARY_FIELD, m_summary);
        }

        if (m_sensorType != null) {
            objectMap.put(SENSOR_TYPE_FIELD, m_sensorType.toString());
        }

        // The timestamp is always written as a boxed long, which the Long branch of
        // initObjectFromMap reads back; a null summary or a null type is left out of the map.
        objectMap.put(TIME_STAMP_FIELD, m_timeStamp);


        return objectMap;
    }
}
