/*
 * Bluetooth sensor reading that extends BaseSensorData with one scanned device and a list of
 * paired devices, tagged SensorType.BLUETOOTH. Map conversion first delegates to the base class
 * and then adds nested maps: the scanned device as one map and the paired devices as a list of
 * maps. BluetoothDeviceInfo converts each of these device maps. equals and hashCode also fold in
 * the base class result.
 */
package com.intel.wearable.platform.timeiq.sensors.datatypes.bluetooth;

import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorData;

import java.util.ArrayList;
import java.util.Map;
import java.util.Vector;

public class BluetoothDeviceSensorData extends BaseSensorData {
    public static final String DEVICE_INFO_FIELD = "m_deviceInfo";
    public static final String PAIRED_DEVICES_FIELD = "m_pairedDevices";
    private BluetoothDeviceInfo m_deviceInfo;
    private Vector<BluetoothDeviceInfo> m_pairedDevices;

    public BluetoothDeviceSensorData() {
    }

    public BluetoothDeviceSensorData(String summary, long timeStamp, BluetoothDeviceInfo scanDevice,
                                     Vector<BluetoothDeviceInfo> pairedDevices) {
        super(SensorType.BLUETOOTH, summary, timeStamp);
        m_deviceInfo = scanDevice;
        m_pairedDevices = pairedDevices;
    }


    public BluetoothDeviceInfo getDeviceInfo() {
        return m_deviceInfo;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void initObjectFromMap(Map<String, Object> stringObjectMap) {
        if (stringObjectMap != null) {
            super.initObjectFromMap(stringObjectMap);
            // A new device info is always created. A map without the device key therefore yields
            // an empty BluetoothDeviceInfo rather than null, and equals then no longer matches an
            // original whose device was null.
            m_deviceInfo = new BluetoothDeviceInfo();
            m_deviceInfo.initObjectFromMap((Map<String, Object>) stringObjectMap.get(DEVICE_INFO_FIELD));

            // The paired list is likewise never null after loading: an empty or absent list gives
            // an empty vector, whereas objectToMap writes nothing for an empty one.
            m_pairedDevices = new Vector<>();

            // The stored value must be an ArrayList of maps, otherwise the cast throws
            // ClassCastException.
            @SuppressWarnings("unchecked") ArrayList<Map<String, Object>> pairedDevicesMaps = (ArrayList<Map<String, Object>>) stringObjectMap.get(PAIRED_DEVICES_FIELD);
            if (pairedDevicesMaps != null) {
                for (int i = 0; i < pairedDevicesMaps.size(); i++) {
                    BluetoothDeviceInfo deviceInfo = new BluetoothDeviceInfo();
                    deviceInfo.initObjectFromMap(pairedDevicesMaps.get(i));
                    m_pairedDevices.add(deviceInfo);
                }
            }

        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> objectMap = super.objectToMap();

        if (m_deviceInfo != null) {
            objectMap.put(DEVICE_INFO_FIELD, m_deviceInfo.objectToMap());
        }


        if (m_pairedDevices != null && !m_pairedDevices.isEmpty()) {
            ArrayList<Map<String, Object>> pairedDevicesList = new ArrayList<>(m_pairedDevices.size());

            for (int i = 0; i < m_pairedDevices.size(); i++) {
                BluetoothDeviceInfo deviceInfo = m_pairedDevices.get(i);
                // Null entries are skipped, so a vector of three with one null is written as a
                // list of two.
                if (deviceInfo != null) {
                    pairedDevicesList.add(deviceInfo.objectToMap());
                }
            }

            objectMap.put(PAIRED_DEVICES_FIELD, pairedDevicesList);
        }
        return objectMap;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BluetoothDeviceSensorData)) return false;
        if (!super.equals(o)) return false;

        BluetoothDeviceSensorData that = (BluetoothDeviceSensorData) o;

        if (m_deviceInfo != null ? !m_deviceInfo.equals(that.m_deviceInfo) : that.m_deviceInfo != null)
            return false;
        // Vector.equals compares elements pairwise in order, so the same devices in a different
        // order are not equal.
        if (m_pairedDevices != null ? !m_pairedDevices.equals(that.m_pairedDevices) : that.m_pairedDevices != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (m_deviceInfo != null ? m_deviceInfo.hashCode() : 0);
        result = 31 * result + (m_pairedDevices != null ? m_pairedDevices.hashCode() : 0);
        return result;
    }
}
