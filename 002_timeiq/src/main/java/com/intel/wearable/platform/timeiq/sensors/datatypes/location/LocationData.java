/*
 * Holds one location reading as plain fields and implements ILocationData by returning them
 * unchanged. Objects come from the short or full constructors, from a copy of another
 * ILocationData with a new timestamp, from LocationBuilder, or from a map. In the map form every
 * number is stored as a Double and every flag as a Boolean under the keys below. initObjectFromMap
 * reads them back with matching casts, so it and objectToMap must change together. equals and
 * hashCode cover all fourteen fields.
 */
package com.intel.wearable.platform.timeiq.sensors.datatypes.location;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.ILocationData;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds a subset of the attributes of a location.
 *
 */
public class LocationData implements IMappable, ILocationData {

	/**
	 * Map keys used by objectToMap and initObjectFromMap, each equal to its field's name. Renaming
	 * one means maps written under the old key no longer load.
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

	/**
	 * Leaves every field at zero or false, ready for initObjectFromMap to overwrite.
	 */
	public LocationData(){

	}

	/**
	 * Short form for a basic fix. hasSpeed comes from the sign of speed and hasAccuracy is always
	 * true. Distance, elapsed time, altitude and both bearings are zero, and their flags are
	 * false. For example, speed 3.5 gives hasSpeed true, while speed -1 gives hasSpeed false but
	 * still stores -1.
	 */
	public LocationData(long time, double latitude, double longitude,
			float accuracy, float speed) {
		this(0, 0, time, 0, longitude, latitude, 0, speed >= 0, false, false,
                true, accuracy, speed, 0);
	}

    /**
     * Stores every argument as given with no range checks, so any validation of coordinates or
     * flags is up to the caller.
     */
    public LocationData(float distance, long elapsedRealtimeNanos, long time, double altitude, double longitude, double latitude, float initialBearing,
                        boolean hasSpeed, boolean hasBearing, boolean hasAltitude, boolean hasAccuracy, float accuracy, float speed, float bearing) {

        m_distance = distance ;
        m_elapsedRealtimeNanos = elapsedRealtimeNanos;
        m_time = time;
        m_altitude = altitude;
        m_longitude = longitude;
        m_latitude = latitude;
        m_initialBearing = initialBearing;
        m_hasSpeed = hasSpeed ;
        m_hasBearing= hasBearing;
        m_hasAltitude=hasAltitude;
        m_hasAccuracy = hasAccuracy ;
        m_Accuracy = accuracy ;
        m_speed = speed;
        m_bearing = bearing ;
    }

	/**
	 * Copies every attribute of another reading but replaces its time with timestamp.
	 * elapsedRealtimeNanos is kept from the source, so the two time values can disagree
	 * afterwards.
	 */
	public LocationData(ILocationData locationData, long timestamp) {
		m_distance = locationData.getDistance() ;
		m_elapsedRealtimeNanos = locationData.getElapsedRealtimeNanos();
		m_time = timestamp;
		m_altitude = locationData.getAltitude();
		m_longitude = locationData.getLongitude();
		m_latitude = locationData.getLatitude();
		m_initialBearing = locationData.getInitialBearing();
		m_hasSpeed = locationData.isHasSpeed() ;
		m_hasBearing= locationData.isHasBearing();
		m_hasAltitude=locationData.isHasAltitude();
		m_hasAccuracy = locationData.isHasAccuracy() ;
		m_Accuracy = locationData.getAccuracy() ;
		m_speed = locationData.getSpeed();
		m_bearing = locationData.getBearing() ;
	}

    @Override
	public float getDistance() {
		return m_distance;
	}

	@Override
	public long getElapsedRealtimeNanos() {
		return m_elapsedRealtimeNanos;
	}
	@Override
    public long getTime() {
		return m_time;
	}
	@Override
    public double getAltitude() {
		return m_altitude;
	}

	@Override
	public double getLongitude() {
		return m_longitude;
	}
	@Override
    public double getLatitude() {
		return m_latitude;
	}

	@Override
	public float getInitialBearing() {
		return m_initialBearing;
	}

    @Override
    public boolean isHasSpeed() {
        return m_hasSpeed;
    }

    @Override
    public boolean isHasBearing() {
        return m_hasBearing;
    }

    @Override
    public boolean isHasAltitude() {
        return m_hasAltitude;
    }

    @Override
    public boolean isHasAccuracy() {
        return m_hasAccuracy;
    }

    @Override
    public float getAccuracy() {
		return m_Accuracy;
	}

    @Override
    public float getSpeed() {
		return m_speed;
	}

    @Override
    public float getBearing() {
        return m_bearing;
    }

	/**
	 * Prints only latitude, longitude and accuracy, e.g. "LocationData: (32.1,34.8, acc: 5.0)".
	 * Two identical strings do not imply equals.
	 */
	@Override
	public String toString() {
		StringBuilder str = new StringBuilder("LocationData: ");
		str.append("(" + getLatitude() + "," + getLongitude());
		str.append(", acc: " + getAccuracy() + ")");
		return str.toString();
	}

	/**
	 * Requires the exact same class, so a subclass or another ILocationData implementation with
	 * identical values is never equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		LocationData that = (LocationData) o;

		// Float.compare and Double.compare treat NaN as equal to NaN and -0.0 as different from
		// +0.0, unlike ==.
		if (Float.compare(that.m_Accuracy, m_Accuracy) != 0)
			return false;
		if (Double.compare(that.m_altitude, m_altitude) != 0)
			return false;
		if (Float.compare(that.m_bearing, m_bearing) != 0)
			return false;
		if (Float.compare(that.m_distance, m_distance) != 0)
			return false;
		if (m_elapsedRealtimeNanos != that.m_elapsedRealtimeNanos)
			return false;
		if (m_hasAccuracy != that.m_hasAccuracy)
			return false;
		if (m_hasAltitude != that.m_hasAltitude)
			return false;
		if (m_hasBearing != that.m_hasBearing)
			return false;
		if (m_hasSpeed != that.m_hasSpeed)
			return false;
		if (Float.compare(that.m_initialBearing, m_initialBearing) != 0)
			return false;
		if (Double.compare(that.m_latitude, m_latitude) != 0)
			return false;
		if (Double.compare(that.m_longitude, m_longitude) != 0)
			return false;
		if (Float.compare(that.m_speed, m_speed) != 0)
			return false;
		if (m_time != that.m_time)
			return false;

		return true;
	}

	/**
	 * Folds the fields in a fixed order with multiplier 31. Longs and double bit patterns are
	 * reduced to int by XOR of their high and low halves.
	 */
	@Override
	public int hashCode() {
		int result;
		long temp;
		// Both float zeros hash to 0 here, because -0.0f != +0.0f is false. equals still tells
		// them apart, which the hashCode contract allows.
		result = (m_distance != +0.0f ? Float.floatToIntBits(m_distance) : 0);
		result = 31 * result
				+ (int) (m_elapsedRealtimeNanos ^ (m_elapsedRealtimeNanos >>> 32));
		result = 31 * result + (int) (m_time ^ (m_time >>> 32));
		temp = Double.doubleToLongBits(m_altitude);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(m_longitude);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(m_latitude);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		result = 31
				* result
				+ (m_initialBearing != +0.0f ? Float
						.floatToIntBits(m_initialBearing) : 0);
		result = 31 * result + (m_hasSpeed ? 1 : 0);
		result = 31 * result + (m_hasBearing ? 1 : 0);
		result = 31 * result + (m_hasAltitude ? 1 : 0);
		result = 31 * result + (m_hasAccuracy ? 1 : 0);
		result = 31 * result
				+ (m_Accuracy != +0.0f ? Float.floatToIntBits(m_Accuracy) : 0);
		result = 31 * result
				+ (m_speed != +0.0f ? Float.floatToIntBits(m_speed) : 0);
		result = 31 * result
				+ (m_bearing != +0.0f ? Float.floatToIntBits(m_bearing) : 0);


		return result;
	}

    /**
     * Every numeric entry is cast to Double and then narrowed, and every flag is cast to Boolean.
     * A missing key throws NullPointerException on unboxing, and an entry of another boxed type
     * such as Integer throws ClassCastException.
     */
    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        m_distance = ((Double) map.get(DISTANCE_FIELD)).floatValue();
        // Long fields travel as double, so they round-trip exactly only up to 2^53. For instance,
        // 9007199254740993 reads back as 9007199254740992.
        m_elapsedRealtimeNanos = ((Double)map.get(ELPASED_TIME_FIELD)).longValue();
        m_time = ((Double)map.get(TIME_FIELD)).longValue();
        m_altitude = ((Double)map.get(ALTITUDE_FIELD));
        m_longitude = ((Double)map.get(LONGITUDE_FIELD));
        m_latitude = ((Double)map.get(LATITUDE_FIELD));
        m_initialBearing = ((Double)map.get(INITIAL_BEARING_FIELD)).floatValue();
        m_hasSpeed = ((Boolean)map.get(HAS_SPEED_FIELD));
        m_hasBearing = ((Boolean)map.get(HAS_BEARING_FIELD));
        m_hasAltitude = ((Boolean)map.get(HAS_ALTITUDE_FIELD));
        m_hasAccuracy = ((Boolean)map.get(HAS_ACCURACY_FIELD));
        m_Accuracy = ((Double)map.get(ACCURACY_FIELD)).floatValue();
        m_speed = ((Double)map.get(SPEED_FIELD)).floatValue();
        m_bearing = ((Double)map.get(BEARING_FIELD)).floatValue();
    }

    /**
     * Returns a new HashMap on each call. Floats and longs are widened to double so that the
     * Double casts in initObjectFromMap succeed.
     */
    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> stringObjectMap = new HashMap<>();
        stringObjectMap.put(DISTANCE_FIELD, (double)m_distance);
        stringObjectMap.put(ELPASED_TIME_FIELD, (double)m_elapsedRealtimeNanos);
        stringObjectMap.put(TIME_FIELD, (double)m_time);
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
        stringObjectMap.put(BEARING_FIELD,(double)m_bearing);
        return stringObjectMap;
    }

    /**
     * After construction, only initObjectFromMap assigns these fields, since the class has no
     * setters.
     */
    private float m_distance;
	private long m_elapsedRealtimeNanos;
	private long m_time;	
	private double m_altitude;
	private double m_longitude;
	private double m_latitude;
	private float m_initialBearing;
	private boolean m_hasSpeed;
    private boolean m_hasBearing;
    private boolean m_hasAltitude;
	private boolean m_hasAccuracy ;
    private float m_Accuracy ;
    private float m_speed ;
    private float m_bearing;
}
