/*
 * Represents a Wi-Fi sensor sample that can also be stored as a DB object. It holds a random UUID
 * object id, an optional user id, a creation time and a nested WifiData payload. The copy
 * constructor keeps the other object's user, payload reference and creation time but gets its own
 * object id. objectToMap embeds the payload's map under WIFI_DATA_FIELD, and initObjectFromMap
 * rebuilds a fresh WifiData from it. Last-interaction time is not stored: the getter returns 0 and
 * the setter ignores its argument.
 */
package com.intel.wearable.platform.timeiq.sensors.datatypes.wifi;

import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOBaseDBObject;
import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorData;

import java.util.Map;
import java.util.UUID;

public class WifiBaseSensorData extends BaseSensorData implements ITSOBaseDBObject {

    public static final String OBJECT_ID_FIELD = "objectId";
    public static final String USER_ID_FIELD = "userId";
    public static final String WIFI_DATA_FIELD = "m_wifiSensorData";
    public static final String CREATION_TIME_FIELD = "m_creationTime";

    /**
     * Every instance, copies included, starts with a freshly generated id.
     */
    private String m_objectId = UUID.randomUUID().toString();
    private String m_userId;
    private long m_creationTime;
    protected WifiData m_wifiSensorData;

    /**
     * Stamps the creation time even here. initObjectFromMap later overwrites it with the stored
     * value, or with the current time if none is stored.
     */
    public WifiBaseSensorData() {
        super();
        m_creationTime = System.currentTimeMillis();
    }

    public WifiBaseSensorData(String summary, long timeStamp, WifiData wifiSensorData) {
        super(SensorType.WIFI, summary, timeStamp);
        m_wifiSensorData = wifiSensorData;
        m_creationTime = System.currentTimeMillis();
    }

    /**
     * Copy CTOR
     */
    public WifiBaseSensorData(WifiBaseSensorData other) {
        super(SensorType.WIFI, other.getSummary(), other.getTimeStamp());

        m_userId = other.m_userId;
        // getWifiData returns the field itself, so the copy and the original share one WifiData
        // object.
        m_wifiSensorData = other.getWifiData();
        m_creationTime = other.m_creationTime;
    }


    public WifiData getWifiData() {
        return m_wifiSensorData;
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
    public void initObjectFromMap(Map<String, Object> stringObjectMap) {
        super.initObjectFromMap(stringObjectMap);
        // A missing key sets the id or user to null, and objectToMap then omits it.
        m_objectId = (String) stringObjectMap.get(OBJECT_ID_FIELD);
        m_userId = (String) stringObjectMap.get(USER_ID_FIELD);

        // The payload is always replaced with a new WifiData, whether or not the key is present.
        // The nested value is cast to a map unchecked.
        m_wifiSensorData = new WifiData();
        m_wifiSensorData.initObjectFromMap((Map<String, Object>) stringObjectMap.get(WIFI_DATA_FIELD));
        // Falls back to the current time when the stored map has no creation time.
        m_creationTime = MapConversionUtils.getLongValueFromMap(stringObjectMap, CREATION_TIME_FIELD, System.currentTimeMillis());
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
        if (m_wifiSensorData  != null) {
            objectMap.put(WIFI_DATA_FIELD, m_wifiSensorData.objectToMap());
        }
        // Written unconditionally, so a map from objectToMap always carries the creation time back
        // to initObjectFromMap.
        objectMap.put(CREATION_TIME_FIELD, m_creationTime);

        return objectMap;
    }

    public String getUserId() {
        return m_userId;
    }

    public void setUserId(String s) {
        m_userId = s;
    }
}
