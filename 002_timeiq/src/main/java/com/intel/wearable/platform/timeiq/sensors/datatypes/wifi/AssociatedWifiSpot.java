/*
 * Records one observed Wi-Fi access point: BSSID, frequency, signal level and timestamp. Map
 * conversion uses the four public key constants. Writing skips a null BSSID, while reading
 * requires the three numeric values as Double. Equality and hashing cover all four fields.
 */
package com.intel.wearable.platform.timeiq.sensors.datatypes.wifi;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.HashMap;
import java.util.Map;

public class AssociatedWifiSpot implements IMappable{

    public static final String BSSID_FIELD = "bssid";
    public static final String FREQUENCY_FIELD = "frequency";
    public static final String LEVEL_FIELD = "level";
    public static final String TIMESTAMP_FIELD = "timestamp";

    private String bssid;
    private int frequency;
    private int level;
    private long timestamp;

    /**
     * Leaves the BSSID null and the numbers zero until initObjectFromMap runs.
     */
    public AssociatedWifiSpot() {
    }

    public AssociatedWifiSpot(String bssid, int frequency, int level, long timestamp) {
        this.bssid = bssid;
        this.frequency = frequency;
        this.level = level;
        this.timestamp = timestamp;
    }

    public String getBssid() {
        return bssid;
    }

    public int getFrequency() {
        return frequency;
    }

    public int getLevel() {
        return level;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> stringObjectMap) {
        bssid = (String)stringObjectMap.get(BSSID_FIELD);
        // Frequency, level and timestamp are required. A missing key unboxes null and throws
        // NullPointerException, and a non-Double value throws ClassCastException. A missing BSSID
        // just becomes null. intValue truncates, so 2437.0 gives 2437 and -67.0 gives -67.
        frequency = ((Double) stringObjectMap.get(FREQUENCY_FIELD)).intValue();
        level = ((Double)stringObjectMap.get(LEVEL_FIELD)).intValue();
        timestamp = ((Double)stringObjectMap.get(TIMESTAMP_FIELD)).longValue();
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String , Object> objectMap = new HashMap<>();

        if (bssid != null) {
            objectMap.put(BSSID_FIELD, bssid);
        }
        // The numbers are written as boxed Integer and Long values.
        objectMap.put(FREQUENCY_FIELD, frequency);
        objectMap.put(LEVEL_FIELD, level);
        objectMap.put(TIMESTAMP_FIELD, timestamp);

        return objectMap;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AssociatedWifiSpot that = (AssociatedWifiSpot) o;

        if (frequency != that.frequency) return false;
        if (level != that.level) return false;
        if (timestamp != that.timestamp) return false;
        // Two null BSSIDs count as equal.
        return bssid != null ? bssid.equals(that.bssid) : that.bssid == null;

    }

    @Override
    public int hashCode() {
        int result = bssid != null ? bssid.hashCode() : 0;
        result = 31 * result + frequency;
        result = 31 * result + level;
        // Folds the 64-bit timestamp to 32 bits by XOR-ing its high and low halves.
        result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
        return result;
    }
}
