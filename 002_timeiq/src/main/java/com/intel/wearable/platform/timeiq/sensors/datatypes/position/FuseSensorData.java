/*
 * Represents a fused location sample that can also be stored as a DB object. It adds a random UUID
 * object id, an optional user id and a creation time to the location sensor fields. New samples
 * take their creation time from the clock. The map round trip writes the ids only when they are
 * non-null but always writes the creation time. When reading, a missing creation time falls back
 * to the current time. Last-interaction time is not stored: the getter returns 0 and the setter
 * ignores its argument.
 */
package com.intel.wearable.platform.timeiq.sensors.datatypes.position;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOBaseDBObject;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.ILocationData;
import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.sensors.datatypes.location.LocationBaseSensorData;

import java.io.Serializable;
import java.util.Map;
import java.util.UUID;

public class FuseSensorData extends LocationBaseSensorData implements ITSOBaseDBObject, IMappable, Serializable {

    private static final String OBJECT_ID_FIELD = "objectId";
    private static final String USER_ID_FIELD = "userId";
    private static final String CREATION_TIME = "creationTime";

    /**
     * Every instance, including copies and objects about to be filled from a map, starts with a
     * freshly generated id.
     */
    private String m_objectId = UUID.randomUUID().toString();
    private String m_userId;
    private long m_creationTime;

    public FuseSensorData(String summary, long timeStamp, ILocationData locationData) {
        super(SensorType.FUSED, summary, timeStamp, locationData);
        m_creationTime = System.currentTimeMillis();
    }

    /**
     * Copy CTOR
     */
    public FuseSensorData(FuseSensorData other) {
        // The copy keeps the summary, timestamp, location, user and creation time. Its object id
        // is not copied, so it keeps its own new UUID.
        super(SensorType.FUSED, other.getSummary(), other.getTimeStamp(), other.getLocationData());

        m_userId = other.m_userId;
        m_creationTime = other.m_creationTime;
    }

    /**
     * Leaves the user null and the creation time 0 until initObjectFromMap runs.
     */
    public FuseSensorData() {
        super();
    }


    @Override
    public String getObjectId() {
        return m_objectId;
    }

    @Override
    public void setObjectId(String newId) {
        m_objectId = newId;
    }

    public long getCreationTime() {
        return m_creationTime;
    }

    public long getLastUserInteractionTime() {
        return 0;
    }

    public void setLastUserInteractionTime(long l) {

    }


    @Override
    public void initObjectFromMap(Map<String, Object> objMap) {
        super.initObjectFromMap(objMap);
        // Replaces the generated id with the stored one. A missing key sets it to null, and
        // objectToMap then omits it.
        m_objectId = (String) objMap.get(OBJECT_ID_FIELD);
        m_userId = (String) objMap.get(USER_ID_FIELD);
        // If the map has no creation time, the sample is stamped with the moment it was read.
        m_creationTime = MapConversionUtils.getLongValueFromMap(objMap, CREATION_TIME, System.currentTimeMillis());
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> objectMap = super.objectToMap();

        if (m_objectId != null) {
            objectMap.put(OBJECT_ID_FIELD, m_objectId);
        }
        if (m_userId != null) {
            objectMap.put(USER_ID_FIELD, m_userId);
        }
        objectMap.put(CREATION_TIME, m_creationTime);

        return objectMap;
    }

    public String getUserId() {
        return m_userId;
    }

    public void setUserId(String s) {
        m_userId = s;
    }

}
