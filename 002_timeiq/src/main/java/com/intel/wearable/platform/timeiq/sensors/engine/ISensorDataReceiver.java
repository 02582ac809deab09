package com.intel.wearable.platform.timeiq.sensors.engine;

import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorData;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.ReceiverSensorsRequest;

public interface ISensorDataReceiver {

    /**
     * @param baseSensorData
     *
     * this method will be called when the sensor data arrive to receiver.
     *
     */
    <T extends BaseSensorData> void onDataReceived(final T baseSensorData);

    /**
     * this method will be called when the sensor manager resets the sensors
     **/
     void onResetReceiver();


    /**
     * Called only for sensor types whose request asks to follow change updates. sampleInterval is
     * the new value passed to updateOnNewPolicy.
     */
    void onSampleIntervalChanged(final SensorType sensorType, final long sampleInterval);

    ReceiverSensorsRequest generateReceiverSensorsRequest();
}
