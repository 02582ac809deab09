/*
 * Carries a latitude/longitude pair for audit records and turns it into a map and back. The map
 * uses the keys "latitude" and "longitude", the same keys TSOCoordinate uses, so maps move between
 * the two classes unchanged. Equality and hashing use the exact values of both doubles.
 */
package com.intel.wearable.platform.timeiq.common.protocol.dataobjects;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The audit record's copy of a TSOCoordinate.
 */
public class TSOCoordinateDataObj implements IMappable {
    private static final String LATITUDE_FIELD = "latitude";
    private static final String LONGITUDE_FIELD = "longitude";

    private double latitude;
    private double longitude;

    public TSOCoordinateDataObj() {
    }

    public TSOCoordinateDataObj(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        // A null map changes nothing; otherwise each coordinate is read with 0 given as its
        // default value.
        if (map != null) {
            latitude = MapConversionUtils.getDouble(map, LATITUDE_FIELD, 0);
            longitude = MapConversionUtils.getDouble(map, LONGITUDE_FIELD, 0);
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<>();
        map.put(LATITUDE_FIELD, latitude);
        map.put(LONGITUDE_FIELD, longitude);
        return map;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TSOCoordinateDataObj that = (TSOCoordinateDataObj) o;
        return Double.compare(that.latitude, latitude) == 0 && Double.compare(that.longitude, longitude) == 0;
    }

    @Override
    public int hashCode() {
        // The 64 bits of each double are folded to 32 by XOR of the high and low halves, then
        // combined as 31 * latHash + lonHash; equals uses Double.compare, which agrees with these
        // bit patterns.
        long temp = Double.doubleToLongBits(latitude);
        int result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(longitude);
        return 31 * result + (int) (temp ^ (temp >>> 32));
    }

    @Override
    public String toString() {
        return "TSOCoordinateDataObj{" + latitude + "," + longitude + "}";
    }
}
