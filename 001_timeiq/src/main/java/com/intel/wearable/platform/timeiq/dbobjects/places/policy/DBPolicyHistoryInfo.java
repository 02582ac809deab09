/*
 * Stores one change of policy mode: the previous mode, the new mode, a timestamp and a per-sensor
 * table of sample intervals. It converts to and from a string-keyed map through the
 * ATSOSyncDbObject map methods. objectToMap always writes the intervals as one nested sensor-name
 * map. initObjectFromMap reads that nested map when present, and otherwise falls back to two
 * parallel lists of keys and values.
 */
package com.intel.wearable.platform.timeiq.dbobjects.places.policy;

import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;
import com.intel.wearable.platform.timeiq.dbobjects.abstracts.ATSOSyncDbObject;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.IPolicyHistoryInfo;
import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DBPolicyHistoryInfo extends ATSOSyncDbObject implements IPolicyHistoryInfo {
    public static final String PREVIOUS_POLICY_FIELD = "m_previousPolicy";
    public static final String NEW_POLICY_FIELD = "m_newPolicy";
    public static final String TIMESTAMP_FIELD = "m_timeStamp";
    public static final String SENSORS_SAMPLE_INTERVALS_FIELD = "m_sensorsSampleIntervals";
    public static final String SENSORS_SAMPLE_INTERVALS_KEYS_FIELD = "m_sensorsSampleIntervals_keys";
    public static final String SENSORS_SAMPLE_INTERVALS_VALUES_FIELD = "m_sensorsSampleIntervals_vals";

    private PolicyMode m_previousPolicy;
    private PolicyMode m_newPolicy;
    private long m_timeStamp;
    /**
     * Starts as an empty map, so objectToMap can iterate it even when no intervals were ever set.
     */
    private Map<SensorType, Long> m_sensorsSampleIntervals = new HashMap<>();

    public DBPolicyHistoryInfo() {
    }

    public DBPolicyHistoryInfo(PolicyMode previousPolicyMode, PolicyMode newPolicyMode, long timeStamp) {
        this.m_previousPolicy = previousPolicyMode;
        this.m_newPolicy = newPolicyMode;
        this.m_timeStamp = timeStamp;
    }

    /**
     * Copies the base fields through super, then takes this object's fields; the interval map is
     * shared by reference, so a put through either object is seen by both.
     */
    public DBPolicyHistoryInfo(DBPolicyHistoryInfo other) {
        super(other);
        this.m_previousPolicy = other.m_previousPolicy;
        this.m_newPolicy = other.m_newPolicy;
        this.m_timeStamp = other.m_timeStamp;
        this.m_sensorsSampleIntervals = other.m_sensorsSampleIntervals;
    }

    //region - Getters \ Setters

    @Override
    public PolicyMode getPreviousPolicy() {
        return m_previousPolicy;
    }

    public void setPreviousPolicy(PolicyMode m_previousPolicy) {
        this.m_previousPolicy = m_previousPolicy;
    }

    @Override
    public PolicyMode getNewPolicy() {
        return m_newPolicy;
    }

    public void setNewPolicy(PolicyMode m_newPolicy) {
        this.m_newPolicy = m_newPolicy;
    }

    @Override
    public long getTimeStamp() {
        return m_timeStamp;
    }

    public void setTimeStamp(long m_timeStamp) {
        this.m_timeStamp = m_timeStamp;
    }

    @Override
    public Map<SensorType, Long> getSensorsSampleIntervals() {
        return m_sensorsSampleIntervals;
    }


    public void setSensorsSampleIntervals(Map<SensorType, Long> m_sensorsSampleIntervals) {
        this.m_sensorsSampleIntervals = m_sensorsSampleIntervals;
    }

    //endregion

    //region - ATSOSyncDbObject methods

    @SuppressWarnings("unchecked")
    @Override
    public void initObjectFromMap(Map<String, Object> stringObjectMap) {
        // A null map leaves every field as it was, including the parent's fields.
        if (stringObjectMap != null) {
            super.initObjectFromMap(stringObjectMap);

            m_previousPolicy = MapConversionUtils.getEnumOrDefault(stringObjectMap, PREVIOUS_POLICY_FIELD, null, PolicyMode.class);
            m_newPolicy = MapConversionUtils.getEnumOrDefault(stringObjectMap, NEW_POLICY_FIELD, null, PolicyMode.class);
            m_timeStamp = getLongValueFromMap(stringObjectMap, TIMESTAMP_FIELD, 0);

            // The map is replaced before reading, so intervals from an earlier state never survive
            // a reload.
            m_sensorsSampleIntervals = new HashMap<>();
            // A non-null value here is cast unchecked to a map; any other stored type fails with a
            // ClassCastException.
            Map<String, Object> sensorMap = (Map<String, Object>) stringObjectMap.get(SENSORS_SAMPLE_INTERVALS_FIELD);
            if (sensorMap != null) {
                // intervals stored as a sensor-name to value map
                for (String sensorName : sensorMap.keySet()) {
                    // Enum valueOf throws IllegalArgumentException for a name that matches no
                    // SensorType constant, so an unknown sensor name stops the whole load.
                    SensorType sensorkeyAsEnum = SensorType.valueOf(sensorName);
                    long sensorValue = getIntValueFromMap(sensorMap, sensorName, -1);
                    // Entries read as the default -1 are skipped, so a sensor whose value is
                    // missing or unreadable is left out of the table.
                    if (sensorkeyAsEnum != null && sensorValue != -1) {
                        m_sensorsSampleIntervals.put(sensorkeyAsEnum, sensorValue);
                    }
                }
            } else {
                // intervals stored as parallel key and value lists
                ArrayList<String> sensorsSampleIntervalsKeys = (ArrayList<String>) stringObjectMap.get(SENSORS_SAMPLE_INTERVALS_KEYS_FIELD);
                // Values in this list form are expected as Double and are truncated by longValue,
                // so 2500.7 becomes 2500.
                ArrayList<Double> sensorsSampleIntervalsValues = (ArrayList<Double>) stringObjectMap.get(SENSORS_SAMPLE_INTERVALS_VALUES_FIELD);
                if (sensorsSampleIntervalsKeys != null && sensorsSampleIntervalsValues != null) {
                    // The loop is bounded by the values list, so the keys list must be at least as
                    // long; key i pairs with value i.
                    for (int i = 0; i < sensorsSampleIntervalsValues.size(); i++) {
                        m_sensorsSampleIntervals.put(SensorType.valueOf(sensorsSampleIntervalsKeys.get(i)), (sensorsSampleIntervalsValues.get(i)).longValue());
                    }
                }
            }
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        // Starts from the parent's map so the base sync fields sit beside this object's fields.
        Map<String, Object> objectMap = super.objectToMap();

        // Null policies are left out rather than stored as null; on reload a missing key goes
        // through getEnumOrDefault with a null default.
        if (m_previousPolicy != null) {
            objectMap.put(PREVIOUS_POLICY_FIELD, m_previousPolicy.toString());
        }

        if (m_newPolicy != null) {
            objectMap.put(NEW_POLICY_FIELD, m_newPolicy.toString());
        }

        // The timestamp is always written, even when it is 0.
        objectMap.put(TIMESTAMP_FIELD, m_timeStamp);

        // Enum keys are turned into their names, the same form that SensorType.valueOf reads back;
        // values stay Long.
        Map<String, Object> mapToPersist = new HashMap<>();
        for (SensorType sensor : m_sensorsSampleIntervals.keySet()) {
            mapToPersist.put(sensor.name(), m_sensorsSampleIntervals.get(sensor));
        }
        objectMap.put(SENSORS_SAMPLE_INTERVALS_FIELD, mapToPersist);

        return objectMap;
    }

    //endregion
}
