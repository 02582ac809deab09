package com.intel.wearable.platform.timeiq.internalApi.sensors;

import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.SensorState;
import com.intel.wearable.platform.timeiq.sensors.hwsensors.AbstractHWSensor;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.policy.SDKPolicy;

import java.util.List;

/**
 * Sensors Engine public API
 */
public interface ISensorsEngine {

    /**
     * Get if Sensor Engine is running
     * @return true if running
     */
    boolean isRunning();

    /**
     * Get sensor state
     * @param sensorType type
     * @return sensor state
     */
    SensorState getSensorState(SensorType sensorType);

    /**
     * Get currently used policy
     * @return the SdkPolicy
     */
    SDKPolicy getSDKPolicy();

    /**
     * Get the sensor sample interval for a specific type
     * @param sensorType sensor type
     * @return the interval in millis
     */
    long getSensorSampleIntervalInMillis(SensorType sensorType);

    /**
     * Get all HW sensors state
     * @return list of HW sensors state
     */
    List<SensorState> getAllPlatformSensorStates();

    /**
     * Get a list of all sensors registered with the Sensors Engine
     * @return the list
     */
    List<SensorType> getAllPlatformSensorsTypes();

    /**
     * Get a specific sensor by type
     * @param sensorType sensor type
     * @return sensor object
     */
    AbstractHWSensor getPlatformSensorByType(SensorType sensorType);
}
