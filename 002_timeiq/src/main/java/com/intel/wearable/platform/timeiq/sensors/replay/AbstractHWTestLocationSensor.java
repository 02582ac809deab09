/*
 * Test sensor that adds a high-accuracy location flag to AbstractHWTestSensor's state handling.
 * The flag only records the latest value passed to onChangeLocationAccuracySample, and each change
 * is logged as GPS becoming available or lost.
 */
package com.intel.wearable.platform.timeiq.sensors.replay;

import com.intel.wearable.platform.timeiq.common.logger.placeslogger.LOG_LEVEL;
import com.intel.wearable.platform.timeiq.common.logger.placeslogger.TSOLoggerPlaces;
import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.sensors.hwsensors.ILocationAwareSensor;

public class AbstractHWTestLocationSensor extends AbstractHWTestSensor implements ILocationAwareSensor {
    /**
     * Starts as true, so the sensor reports high accuracy until the first update arrives.
     */
    private boolean m_isHighAccuracySampling = true;

    public AbstractHWTestLocationSensor(long sampleIntervalInMillis, SensorType sensorType) {
        super(sampleIntervalInMillis, sensorType);
    }

    @Override
    public void onChangeLocationAccuracySample(boolean isHighAccuracySampling) {
        TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "Got update on GPS availability: " + (isHighAccuracySampling ? " AVAILABLE" : " LOST"));
        this.m_isHighAccuracySampling = isHighAccuracySampling;
    }

    @Override
    public boolean isHighAccuracySampling() {
        return m_isHighAccuracySampling;
    }
}
