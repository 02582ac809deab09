/*
 * Wraps a location reading as sensor data. The constructor copies any ILocationData into a private
 * DBLocationData, and getLocationData exposes it through the interface. objectToMap and
 * initObjectFromMap carry it as a nested map under one key, after the base class has handled its
 * own entries.
 */
package com.intel.wearable.platform.timeiq.sensors.datatypes.location;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.ILocationData;
import com.intel.wearable.platform.timeiq.dbobjects.places.DBLocationData;
import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorData;

import java.io.Serializable;
import java.util.Map;

public abstract class LocationBaseSensorData extends BaseSensorData implements IMappable, Serializable {

    /**
     * Key of the nested location map, written by objectToMap and read by initObjectFromMap, so
     * both sides depend on this one string.
     */
    private static final String LOCATION_DATA_FIELD = "m_locationData";

    @SuppressWarnings("unused")
    protected LocationBaseSensorData() {}

    protected LocationBaseSensorData(SensorType sensorType, String summary, long timeStamp, ILocationData locationData) {
        super(sensorType, summary, timeStamp);
        m_locationData = convertToDBLocationData(locationData);
    }

    /**
     * Builds a new DBLocationData by copying ten values and four has-flags one at a time. A null
     * argument fails with NullPointerException at the first getter.
     */
    private DBLocationData convertToDBLocationData(ILocationData locationData) {
        DBLocationData retDbLocation = new DBLocationData();
        retDbLocation.setAccuracy(locationData.getAccuracy());
        retDbLocation.setLongitude(locationData.getLongitude());
        retDbLocation.setLatitude(locationData.getLatitude());
        retDbLocation.setAltitude(locationData.getAltitude());
        retDbLocation.setDistance(locationData.getDistance());
        retDbLocation.setElapsedRealtimeNanos(locationData.getElapsedRealtimeNanos());
        retDbLocation.setSpeed(locationData.getSpeed());
        retDbLocation.setTime(locationData.getTime());
        retDbLocation.setBearing(locationData.getBearing());
        retDbLocation.setInitialBearing(locationData.getInitialBearing());

        retDbLocation.setHasAccuracy(locationData.isHasAccuracy());
        retDbLocation.setHasBearing(locationData.isHasBearing());
        retDbLocation.setHasAltitude(locationData.isHasAltitude());
        retDbLocation.setHasSpeed(locationData.isHasSpeed());
        return retDbLocation;
    }

    private DBLocationData m_locationData;

    /**
     * Returns the stored instance itself, not a copy. It is null after the no-argument constructor
     * until initObjectFromMap runs.
     */
    public ILocationData getLocationData() {
        return m_locationData;
    }


    /**
     * Runs the base class first, then always replaces m_locationData with a new object filled from
     * the nested map.
     */
    @Override
    public void initObjectFromMap(Map<String, Object> objMap) {
        super.initObjectFromMap(objMap);
        m_locationData = new DBLocationData();
        m_locationData.initObjectFromMap((Map<String, Object>)objMap.get(LOCATION_DATA_FIELD));
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> objectMap = super.objectToMap();
        // A null location is left out of the map rather than stored as a null entry.
        if (m_locationData != null) {
            objectMap.put(LOCATION_DATA_FIELD,m_locationData.objectToMap());
        }
        return objectMap;
    }
}
