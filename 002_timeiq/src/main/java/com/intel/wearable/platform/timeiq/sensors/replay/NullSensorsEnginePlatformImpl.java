/*
 * Sensor engine platform that fills the available-sensor list with one NullReplaySensor for each
 * of seven types: GPS, FUSED, WIFI, ACTIVITY, BLUETOOTH, BATTERY and NETWORK. The engine therefore
 * finds a sensor for each of these types, but none of them starts or produces data. The SDK policy
 * argument is not consulted.
 */
package com.intel.wearable.platform.timeiq.sensors.replay;

import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.sensors.engine.ASensorsEnginePlatformAPI;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.policy.SDKPolicy;

public class NullSensorsEnginePlatformImpl extends ASensorsEnginePlatformAPI
{
    @Override
    protected void initPlatformSensors(SDKPolicy policy)
    {

        // Each sensor gets interval -1, which it keeps because NullReplaySensor ignores rate
        // changes.
        NullReplaySensor m_nullSensorGps = new NullReplaySensor(SensorType.GPS, -1);
        NullReplaySensor m_nullSensorFused = new NullReplaySensor(SensorType.FUSED, -1);
        NullReplaySensor m_nullSensorWifi = new NullReplaySensor(SensorType.WIFI, -1);
        NullReplaySensor m_nullSensorActivity = new NullReplaySensor(SensorType.ACTIVITY, -1);
        NullReplaySensor m_nullSensorBluetooth = new NullReplaySensor(SensorType.BLUETOOTH, -1);
        NullReplaySensor m_nullSensorBattery = new NullReplaySensor(SensorType.BATTERY, -1);
        NullReplaySensor m_nullSensorNetwork = new NullReplaySensor(SensorType.NETWORK, -1);

        m_availablePlatformSensors.add(m_nullSensorGps);
        m_availablePlatformSensors.add(m_nullSensorFused);
        m_availablePlatformSensors.add(m_nullSensorWifi);
        m_availablePlatformSensors.add(m_nullSensorActivity);
        m_availablePlatformSensors.add(m_nullSensorBluetooth);
        m_availablePlatformSensors.add(m_nullSensorBattery);
        m_availablePlatformSensors.add(m_nullSensorNetwork);
    }
}
