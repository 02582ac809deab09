/*
 * Carries the device's Wi-Fi, network, GPS or time-zone state as a BaseSensorData tagged
 * SensorType.DEVICE_STATE. Each timestamped constructor fills one of the four states and leaves
 * the others null, while the setters can fill more than one. objectToMap adds each non-null state
 * as a string after the base class fields, and initObjectFromMap reverses this, so both must use
 * the same *_FIELD keys. The three enum states are restored with valueOf, and the time zone is
 * restored through a TimeZoneState string constructor.
 */
package com.intel.wearable.platform.timeiq.sensors.datatypes.devicestate;

import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorData;

import java.util.Map;

public class DeviceStateSensorData extends BaseSensorData {
    public static final String WIFI_STATE_FIELD = "m_wifiState";
    public static final String NETWORK_STATE_FIELD = "m_networkState";
    public static final String GPS_STATE_FIELD = "m_gpsState";
    public static final String TIMEZONE_STATE_FIELD = "m_timeZoneState";

    private WifiState m_wifiState;
    private NetworkState m_networkState;
    private GpsState m_gpsState;
    private TimeZoneState m_timeZoneState;

    public DeviceStateSensorData() {
    }

    /**
     * Arguments come as timeStamp then summary, which is the reverse of their order in the super
     * call.
     */
    public DeviceStateSensorData(long timeStamp, String summary, NetworkState networkState){
        super(SensorType.DEVICE_STATE, summary,timeStamp);
        m_networkState = networkState;
    }

    public DeviceStateSensorData(long timeStamp, String summary, WifiState wifiState){
        super(SensorType.DEVICE_STATE, summary,timeStamp);
        m_wifiState = wifiState;
    }

    public DeviceStateSensorData(long timeStamp, String summary, GpsState gpsState){
        super(SensorType.DEVICE_STATE, summary,timeStamp);
        m_gpsState = gpsState;
    }

    public DeviceStateSensorData(long timeStamp, String summary, TimeZoneState timeZoneState){
        super(SensorType.DEVICE_STATE, summary,timeStamp);
        m_timeZoneState = timeZoneState;
    }

    public WifiState getWifiState() {
        return m_wifiState;
    }

    public NetworkState getNetworkState() {
        return m_networkState;
    }

    public GpsState getGpsState() {
        return m_gpsState;
    }

    public TimeZoneState getTimeZoneState() {
        return m_timeZoneState;
    }

    public void setWifiState(WifiState wifiState) {
        this.m_wifiState = wifiState;
    }

    public void setNetworkState(NetworkState networkState) {
        this.m_networkState = networkState;
    }

    public void setGpsState(GpsState gpsState) {
        this.m_gpsState = gpsState;
    }

    public void setTimeZoneState(TimeZoneState timeZoneState) {
        this.m_timeZoneState = timeZoneState;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> stringObjectMap) {
        // A null map leaves every field unchanged. A missing state key keeps the field's current
        // value rather than clearing it.
        if (stringObjectMap != null) {
            super.initObjectFromMap(stringObjectMap);

            if (stringObjectMap.get(NETWORK_STATE_FIELD) != null) {
                // valueOf throws IllegalArgumentException for a string that is not a NetworkState
                // constant name, and the cast throws if the value is not a String. The same holds
                // for the Wi-Fi and GPS keys below.
                this.m_networkState = NetworkState.valueOf((String) stringObjectMap.get(NETWORK_STATE_FIELD));
            }

            if (stringObjectMap.get(WIFI_STATE_FIELD) != null) {
                this.m_wifiState = WifiState.valueOf((String) stringObjectMap.get(WIFI_STATE_FIELD));
            }

            if (stringObjectMap.get(GPS_STATE_FIELD) != null) {
                this.m_gpsState = GpsState.valueOf((String) stringObjectMap.get(GPS_STATE_FIELD));
            }

            if (stringObjectMap.get(TIMEZONE_STATE_FIELD) != null) {
                // Reading this back relies on the TimeZoneState constructor accepting the string
                // that its toString produced when the map was written.
                this.m_timeZoneState = new TimeZoneState((String) stringObjectMap.get(TIMEZONE_STATE_FIELD));
            }
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> objectMap = super.objectToMap();

        if (m_wifiState != null) {
            // Storing the enum as a string lets initObjectFromMap restore it with valueOf,
            // provided toString returns the constant name.
            objectMap.put(WIFI_STATE_FIELD, m_wifiState.toString());
        }

        if (m_networkState != null) {
            objectMap.put(NETWORK_STATE_FIELD, m_networkState.toString());
        }

        if (m_gpsState != null) {
            objectMap.put(GPS_STATE_FIELD, m_gpsState.toString());
        }

        if (m_timeZoneState != null) {
            objectMap.put(TIMEZONE_STATE_FIELD, m_timeZoneState.toString());
        }
        return objectMap;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DeviceStateSensorData)) return false;
        if (!super.equals(o)) return false;

        DeviceStateSensorData that = (DeviceStateSensorData) o;

        // The enum states compare by identity, while TimeZoneState, which is a class, is compared
        // with equals.
        if (m_wifiState != that.m_wifiState) return false;
        if (m_networkState != that.m_networkState) return false;
        if (m_gpsState != that.m_gpsState) return false;
        if (m_timeZoneState != null ? !m_timeZoneState.equals(that.m_timeZoneState) : that.m_timeZoneState != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Each null state contributes 0, which matches equals, where two null fields count as
        // equal.
        int result = super.hashCode();
        result = 31 * result + (m_wifiState != null ? m_wifiState.hashCode() : 0);
        result = 31 * result + (m_networkState != null ? m_networkState.hashCode() : 0);
        result = 31 * result + (m_gpsState != null ? m_gpsState.hashCode() : 0);
        result = 31 * result + (m_timeZoneState != null ? m_timeZoneState.hashCode() : 0);
        return result;
    }
}
