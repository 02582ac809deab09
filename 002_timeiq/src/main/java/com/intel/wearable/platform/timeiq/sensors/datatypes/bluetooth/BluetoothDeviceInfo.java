/*
 * Holds one Bluetooth device's name, address, connection state and two integer class codes, and
 * converts it to and from a string-keyed map through initObjectFromMap and objectToMap. The public
 * *_FIELD constants are the map keys that both directions share, so renaming one stops maps
 * written earlier from being read back. objectToMap leaves out null reference fields but always
 * writes both ints, and initObjectFromMap accepts the ints as either Integer or Double. equals and
 * hashCode cover the same five fields, so instances behave consistently as hash keys and in list
 * comparisons.
 */
package com.intel.wearable.platform.timeiq.sensors.datatypes.bluetooth;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.HashMap;
import java.util.Map;

public class BluetoothDeviceInfo implements IMappable {

    public static final String DEVICE_CONNECTION_STATE_FIELD = "m_state";
    public static final String ADDRESS_FIELD = "m_address";
    public static final String DEVICE_NAME_FIELD = "m_deviceName";
    public static final String DEVICE_CLASS_FIELD = "m_deviceClass";
    public static final String DEVICE_MAJOR_CLASS_FIELD = "m_deviceMajorClass";

    /**
     * The map keys match these field names. The no-argument constructor leaves these fields null
     * or 0 until initObjectFromMap or the setters fill them.
     */
    protected DeviceConnectionState m_state;
    protected String m_address;
    protected String m_deviceName;
    protected int m_deviceClass;
    protected int m_deviceMajorClass;

    public BluetoothDeviceInfo() {
    }

    public BluetoothDeviceInfo(String deviceName, DeviceConnectionState state,
                               String deviceAddress, int deviceClass, int deviceMajorClass) {
        m_state = state;
        m_address = deviceAddress;
        m_deviceName = deviceName;
        m_deviceClass = deviceClass;
        m_deviceMajorClass = deviceMajorClass;
    }

    public String getAddress() {
        return m_address;
    }

    public void setAddress(String m_address) {
        this.m_address = m_address;
    }

    public String getDeviceName() {
        return m_deviceName;
    }

    public void setDeviceName(String m_deviceName) {
        this.m_deviceName = m_deviceName;
    }


    public int getDeviceClass() {
        return m_deviceClass;
    }


    public int getDeviceMajorClass() {
        return m_deviceMajorClass;
    }


    public DeviceConnectionState getState() {
        return m_state;
    }


    @Override
    public void initObjectFromMap(Map<String, Object> stringObjectMap) {
        // A null map leaves every field unchanged. Address and name are overwritten even when
        // their keys are missing, so they become null. A missing or non-numeric class value, or a
        // missing state, keeps the previous value.
        if (stringObjectMap != null) {
            m_address = (String) stringObjectMap.get(ADDRESS_FIELD);
            // numeric values may arrive as Integer or as Double (e.g. after JSON parsing)
            if (stringObjectMap.get(DEVICE_CLASS_FIELD) instanceof Integer)
                m_deviceClass = (Integer) stringObjectMap.get(DEVICE_CLASS_FIELD);
            else if (stringObjectMap.get(DEVICE_CLASS_FIELD) instanceof Double)
                m_deviceClass = ((Double) stringObjectMap.get(DEVICE_CLASS_FIELD)).intValue();

            // intValue truncates a Double, so 3.9 would become 3. Any other type, such as Long, is
            // ignored and the field keeps its old value.
            if (stringObjectMap.get(DEVICE_MAJOR_CLASS_FIELD) instanceof Integer)
                m_deviceMajorClass = (Integer) stringObjectMap.get(DEVICE_MAJOR_CLASS_FIELD);
            else if (stringObjectMap.get(DEVICE_MAJOR_CLASS_FIELD) instanceof Double)
                m_deviceMajorClass = ((Double) stringObjectMap.get(DEVICE_MAJOR_CLASS_FIELD)).intValue();
            m_deviceName = (String) stringObjectMap.get(DEVICE_NAME_FIELD);
            if (stringObjectMap.get(DEVICE_CONNECTION_STATE_FIELD) != null) {
                // valueOf needs the exact constant name and throws IllegalArgumentException for
                // any other string. Reading back what objectToMap wrote relies on
                // DeviceConnectionState.toString returning that name.
                m_state = DeviceConnectionState.valueOf((String) stringObjectMap.get(DEVICE_CONNECTION_STATE_FIELD));
            }
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> objectMap = new HashMap<>();
        if (m_address != null) {
            objectMap.put(ADDRESS_FIELD, m_address);
        }
        if (m_state != null) {
            objectMap.put(DEVICE_CONNECTION_STATE_FIELD, m_state.toString());
        }
        if (m_deviceName != null) {
            objectMap.put(DEVICE_NAME_FIELD, m_deviceName);
        }

        // Both ints are written every time, so a default 0 cannot be told apart from a real 0
        // after a round trip.
        objectMap.put(DEVICE_MAJOR_CLASS_FIELD, m_deviceMajorClass);
        objectMap.put(DEVICE_CLASS_FIELD, m_deviceClass);
        return objectMap;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The instanceof test, rather than a getClass comparison, lets a subclass instance equal a
        // base instance with the same field values.
        if (!(o instanceof BluetoothDeviceInfo)) return false;

        BluetoothDeviceInfo that = (BluetoothDeviceInfo) o;

        if (m_deviceClass != that.m_deviceClass) return false;
        if (m_deviceMajorClass != that.m_deviceMajorClass) return false;
        if (m_address != null ? !m_address.equals(that.m_address) : that.m_address != null)
            return false;
        if (m_deviceName != null ? !m_deviceName.equals(that.m_deviceName) : that.m_deviceName != null)
            return false;
        if (m_state != that.m_state) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = m_state != null ? m_state.hashCode() : 0;
        result = 31 * result + (m_address != null ? m_address.hashCode() : 0);
        result = 31 * result + (m_deviceName != null ? m_deviceName.hashCode() : 0);
        result = 31 * result + m_deviceClass;
        result = 31 * result + m_deviceMajorClass;
        return result;
    }
}
