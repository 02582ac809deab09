/*
 * A USER_INPUT sensor sample that carries one UserInputData payload, nested in map form under
 * USER_INFO_DATA_FIELD. objectToMap embeds the payload's own map, and initObjectFromMap rebuilds
 * the payload from it. As a result, payload errors such as a missing confirmation flag propagate
 * from this read. Equality requires the exact class, equal base fields and equal payloads, with
 * two null payloads counting as equal.
 */
package com.intel.wearable.platform.timeiq.sensors.datatypes.userinput;

import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorData;

import java.util.Map;

public class UserInputSensorData extends BaseSensorData {
    public static final String USER_INFO_DATA_FIELD = "m_userInfoData";
    /**
     * May be null. Being protected, it is also set directly by subclasses.
     */
    protected UserInputData m_userInfoData;

    public UserInputSensorData() {
        super();
    }

    public UserInputSensorData(String summary, long timeStamp, UserInputData userInfoData) {
        super(SensorType.USER_INPUT, summary, timeStamp);

        m_userInfoData = userInfoData;
    }

    public UserInputData getUserInfoData() {
        return m_userInfoData;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> stringObjectMap) {
        super.initObjectFromMap(stringObjectMap);
        // A new UserInputData is built only when the key is present; otherwise the payload
        // stays null, matching what objectToMap writes for a null payload.
        Map<String, Object> userInfoMap = (Map<String, Object>) stringObjectMap.get(USER_INFO_DATA_FIELD);
        // Clears any earlier payload first, so reusing an instance for a map without the key does
        // not keep stale data.
        m_userInfoData = null;
        if (userInfoMap != null) {
            m_userInfoData = new UserInputData();
            m_userInfoData.initObjectFromMap(userInfoMap);
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> objectMap = super.objectToMap();
        if (m_userInfoData  != null) {
            objectMap.put(USER_INFO_DATA_FIELD, m_userInfoData.objectToMap());
        }

        return objectMap;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        if (!super.equals(o)) return false;

        if (!(o instanceof UserInputSensorData)) return false;

        UserInputSensorData that = (UserInputSensorData) o;

        return m_userInfoData != null ? m_userInfoData.equals(that.m_userInfoData) : that.m_userInfoData == null;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // A null payload contributes 0, which is consistent with equals treating two null payloads
        // as equal.
        result = 31 * result + (m_userInfoData != null ? m_userInfoData.hashCode() : 0);
        return result;
    }
}
