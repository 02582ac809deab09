/*
 * Serializable value holder for one location fix that converts to and from a string-keyed map.
 * Each optional reading (speed, bearing, altitude, accuracy) is paired with a has-flag.
 * objectToMap widens every float and long to a Double. initObjectFromMap narrows floats back from
 * Double and reads the two long times through MapConversionUtils, so the pair round-trips the same
 * key set. equals and hashCode compare all fourteen fields by bit pattern, and toString shows only
 * position and accuracy.
 */
package com.intel.wearable.platform.timeiq.dbobjects.places;

import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.ILocationData;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class DBLocationData implements ILocationData, Serializable {
	private static final long serialVersionUID = 7315164131994118497L;

	/**
	 * These strings are the map keys used by both conversion methods. A map written under one set
	 * of keys cannot be read after a key is renamed, because initObjectFromMap looks each value up
	 * by exact name.
	 */
	private static final String DISTANCE_FIELD = "m_distance";
    private static final String ELPASED_TIME_FIELD = "m_elapsedRealtimeNanos";
    private static final String TIME_FIELD = "m_time";

    private static final String ALTITUDE_FIELD = "m_altitude";
    private static final String LONGITUDE_FIELD = "m_longitude";
    private static final String LATITUDE_FIELD = "m_latitude";

    private static final String INITIAL_BEARING_FIELD = "m_initialBearing";
    private static final String HAS_SPEED_FIELD = "m_hasSpeed";
    private static final String HAS_BEARING_FIELD = "m_hasBearing";
    private static final String HAS_ALTITUDE_FIELD = "m_hasAltitude";
    private static final String HAS_ACCURACY_FIELD = "m_hasAccuracy";

    private static final String ACCURACY_FIELD = "m_Accuracy";
    private static final String SPEED_FIELD = "m_speed";
    private static final String BEARING_FIELD = "m_bearing";

    private float m_distance;
    /**
     * Written to the map as a double, which holds integers exactly only up to 2^53 (about 9.0e15).
     * The round trip is exact only for nanosecond values in that range.
     */
    private long m_elapsedRealtimeNanos;
    private long m_time;
    // Altitude in meters
    private double m_altitude;
    private double m_longitude;
    private double m_latitude;

    // Initial bearing in degrees
    private float m_initialBearing;
    private boolean m_hasSpeed;
    private boolean m_hasBearing;
    private boolean m_hasAltitude;
    private boolean m_hasAccuracy;

    private float m_Accuracy;
    private float m_speed;
    private float m_bearing;


    /**
     * Leaves every number at zero and every has-flag false. This is the state that
     * initObjectFromMap then overwrites.
     */
    public DBLocationData() {
    }

    /**
     * Takes latitude before longitude, while the full constructor takes longitude first; the call
     * below puts them in the right places. It zeroes distance, elapsed time, altitude and both
     * bearings, clears the bearing and altitude flags, and always sets hasAccuracy. hasSpeed is
     * derived from the sign: speed 0.0 gives true, -1.0 gives false, and NaN also gives false
     * because the comparison fails.
     */
    public DBLocationData(long time, double latitude, double longitude, float accuracy,float speed) {
    	this(0.0f, 0l, time, 0.0d, longitude, latitude , 0.0f,(speed >= 0.0f), false, false,true, accuracy,speed, 0.0f);
    }

    /**
     * Copies each argument as given, with no range or consistency check between a value and its
     * has-flag. Note the argument order: longitude comes before latitude.
     */
    public DBLocationData(float distance, long elapsedRealtimeNanos, long time, double altitude, double longitude,
            double latitude, float initialBearing, boolean hasSpeed, boolean hasBearing, boolean hasAltitude,
            boolean hasAccuracy, float accuracy, float speed, float bearing) {
        this.m_distance = distance;
        this.m_elapsedRealtimeNanos = elapsedRealtimeNanos;
        this.m_time = time;

        this.m_altitude = altitude;
        this.m_longitude = longitude;
        this.m_latitude = latitude;

        this.m_initialBearing = initialBearing;
        this.m_hasSpeed = hasSpeed;
        this.m_hasBearing = hasBearing;

        this.m_hasAltitude = hasAltitude;
        this.m_hasAccuracy = hasAccuracy;
        this.m_Accuracy = accuracy;
        this.m_speed = speed;
        this.m_bearing = bearing;
    }

    @Override
    public float getDistance() {
        return m_distance;
    }

    public void setDistance(float distance) {
        this.m_distance = distance;
    }

    @Override
    public long getElapsedRealtimeNanos() {
        return m_elapsedRealtimeNanos;
    }

    public void setElapsedRealtimeNanos(long elapsedRealtimeNanos) {
        this.m_elapsedRealtimeNanos = elapsedRealtimeNanos;
    }

    @Override
    public long getTime() {
        return m_time;
    }

    public void setTime(long time) {
        this.m_time = time;
    }

    @Override
    public double getAltitude() {
        return m_altitude;
    }

    /**
     * Changes only the value. m_hasAltitude must be set separately through setHasAltitude, and the
     * same holds for the speed, bearing and accuracy setters.
     */
    public void setAltitude(double altitude) {
        this.m_altitude = altitude;
    }

    @Override
    public double getLongitude() {
        return m_longitude;
    }

    public void setLongitude(double longitude) {
        this.m_longitude = longitude;
    }

    @Override
    public double getLatitude() {
        return m_latitude;
    }

    public void setLatitude(double latitude) {
        this.m_latitude = latitude;
    }

    @Override
    public float getInitialBearing() {
        return m_initialBearing;
    }

    public void setInitialBearing(float initialBearing) {
        this.m_initialBearing = initialBearing;
    }

    @Override
    public boolean isHasSpeed() {
        return m_hasSpeed;
    }

    public void setHasSpeed(boolean hasSpeed) {
        this.m_hasSpeed = hasSpeed;
    }

    @Override
    public boolean isHasBearing() {
        return m_hasBearing;
    }

    public void setHasBearing(boolean hasBearing) {
        this.m_hasBearing = hasBearing;
    }

    @Override
    public boolean isHasAltitude() {
        return m_hasAltitude;
    }

    public void setHasAltitude(boolean hasAltitude) {
        this.m_hasAltitude = hasAltitude;
    }

    @Override
    public boolean isHasAccuracy() {
        return m_hasAccuracy;
    }

    public void setHasAccuracy(boolean hasAccuracy) {
        this.m_hasAccuracy = hasAccuracy;
    }

    @Override
    public float getAccuracy() {
        return m_Accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.m_Accuracy = accuracy;
    }

    @Override
    public float getSpeed() {
        return m_speed;
    }

    public void setSpeed(float speed) {
        this.m_speed = speed;
    }

    @Override
    public float getBearing() {
        return m_bearing;
    }

    public void setBearing(float bearing) {
        this.m_bearing = bearing;
    }

    /**
     * There is no null check on the map, and every value read by a cast must be present with the
     * expected boxed type. A missing key throws NullPointerException on unboxing, and a Float or
     * Integer where a Double is expected throws ClassCastException. This matches maps produced by
     * objectToMap.
     */
    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        // Read back as Double and narrowed, the inverse of the widening in objectToMap. A float
        // widened to double and narrowed again returns the same float exactly.
        m_distance = ((Double) map.get(DISTANCE_FIELD)).floatValue();
        // The two times go through MapConversionUtils with 0 as the default, rather than a direct
        // cast, because objectToMap stores them as Double, not Long.
        m_elapsedRealtimeNanos = MapConversionUtils.getLongValueFromMap(map, ELPASED_TIME_FIELD, 0l);
        m_time = MapConversionUtils.getLongValueFromMap(map, TIME_FIELD, 0l) ;
        m_altitude = (double) map.get(ALTITUDE_FIELD);
        m_longitude = (double) map.get(LONGITUDE_FIELD);
        m_latitude = (double) map.get(LATITUDE_FIELD);
        m_initialBearing = ((Double) map.get(INITIAL_BEARING_FIELD)).floatValue();
        m_hasSpeed = (boolean) map.get(HAS_SPEED_FIELD);
        m_hasBearing = (boolean) map.get(HAS_BEARING_FIELD);

        m_hasAltitude = (boolean) map.get(HAS_ALTITUDE_FIELD);
        m_hasAccuracy = (boolean) map.get(HAS_ACCURACY_FIELD);
        m_Accuracy = ((Double) map.get(ACCURACY_FIELD)).floatValue();
        m_speed = ((Double) map.get(SPEED_FIELD)).floatValue();
        m_bearing = ((Double) map.get(BEARING_FIELD)).floatValue();
    }

    @Override
    public Map<String, Object> objectToMap() {
        // A fresh HashMap is built on every call, so later changes to the returned map do not
        // reach this object.
        Map<String, Object> stringObjectMap = new HashMap<>();
        stringObjectMap.put(DISTANCE_FIELD, (double)m_distance);
        // The long is widened to double. For example, an epoch time near 1.7e12 ms is far below
        // 2^53 and survives exactly, while elapsed nanoseconds are exact only below that bound.
        stringObjectMap.put(ELPASED_TIME_FIELD, (double)m_elapsedRealtimeNanos);
        stringObjectMap.put(TIME_FIELD, (double) m_time);
        stringObjectMap.put(ALTITUDE_FIELD, m_altitude);
        stringObjectMap.put(LONGITUDE_FIELD, m_longitude);
        stringObjectMap.put(LATITUDE_FIELD, m_latitude);
        stringObjectMap.put(INITIAL_BEARING_FIELD, (double)m_initialBearing);
        stringObjectMap.put(HAS_SPEED_FIELD, m_hasSpeed);
        stringObjectMap.put(HAS_BEARING_FIELD, m_hasBearing);
        stringObjectMap.put(HAS_ALTITUDE_FIELD, m_hasAltitude);
        stringObjectMap.put(HAS_ACCURACY_FIELD, m_hasAccuracy);
        stringObjectMap.put(ACCURACY_FIELD, (double)m_Accuracy);
        stringObjectMap.put(SPEED_FIELD, (double)m_speed);
        stringObjectMap.put(BEARING_FIELD, (double)m_bearing);
        return stringObjectMap;
    }

    /**
     * Hashes the same fourteen fields that equals compares, using the same bit patterns. Floats
     * use floatToIntBits, doubles and longs fold their high and low 32 bits together, and booleans
     * use 1231 and 1237 as Boolean.hashCode does. As a result, equal objects always hash alike.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + Float.floatToIntBits(m_Accuracy);
        long temp;
        temp = Double.doubleToLongBits(m_altitude);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        result = prime * result + Float.floatToIntBits(m_bearing);
        result = prime * result + Float.floatToIntBits(m_distance);
        result = prime * result + (int) (m_elapsedRealtimeNanos ^ (m_elapsedRealtimeNanos >>> 32));
        result = prime * result + (m_hasAccuracy ? 1231 : 1237);
        result = prime * result + (m_hasAltitude ? 1231 : 1237);
        result = prime * result + (m_hasBearing ? 1231 : 1237);
        result = prime * result + (m_hasSpeed ? 1231 : 1237);
        result = prime * result + Float.floatToIntBits(m_initialBearing);
        temp = Double.doubleToLongBits(m_latitude);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(m_longitude);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        result = prime * result + Float.floatToIntBits(m_speed);
        result = prime * result + (int) (m_time ^ (m_time >>> 32));
        return result;
    }

    /**
     * Compares by bit pattern, so NaN equals NaN, but 0.0 and -0.0 differ. A fix at latitude 0.0
     * is therefore unequal to one at -0.0 even though the two compare equal with ==.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // The exact-class test means a subclass instance is never equal to a DBLocationData.
        if (getClass() != obj.getClass())
            return false;
        DBLocationData other = (DBLocationData) obj;
        if (Float.floatToIntBits(m_Accuracy) != Float.floatToIntBits(other.m_Accuracy))
            return false;
        if (Double.doubleToLongBits(m_altitude) != Double.doubleToLongBits(other.m_altitude))
            return false;
        if (Float.floatToIntBits(m_bearing) != Float.floatToIntBits(other.m_bearing))
            return false;
        if (Float.floatToIntBits(m_distance) != Float.floatToIntBits(other.m_distance))
            return false;
        if (m_elapsedRealtimeNanos != other.m_elapsedRealtimeNanos)
            return false;
        if (m_hasAccuracy != other.m_hasAccuracy)
            return false;
        if (m_hasAltitude != other.m_hasAltitude)
            return false;
        if (m_hasBearing != other.m_hasBearing)
            return false;
        if (m_hasSpeed != other.m_hasSpeed)
            return false;
        if (Float.floatToIntBits(m_initialBearing) != Float.floatToIntBits(other.m_initialBearing))
            return false;
        if (Double.doubleToLongBits(m_latitude) != Double.doubleToLongBits(other.m_latitude))
            return false;
        if (Double.doubleToLongBits(m_longitude) != Double.doubleToLongBits(other.m_longitude))
            return false;
        if (Float.floatToIntBits(m_speed) != Float.floatToIntBits(other.m_speed))
            return false;
        if (m_time != other.m_time)
            return false;
        return true;
    }

    @Override
    public String toString() {
        // Shows only latitude, longitude and accuracy, for example "DBLocationData: (32.1,34.8,
        // acc: 5.0)". Two unequal fixes can print the same.
        StringBuilder str = new StringBuilder("DBLocationData: ");
        str.append("(" + getLatitude() + "," + getLongitude());
        str.append(", acc: " + getAccuracy() + ")");
        return str.toString();
    }



}
