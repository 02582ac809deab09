/*
 * Test sensor of a chosen type that touches no hardware. Each lifecycle call replaces the
 * SensorState with the matching state and returns true, and the sample interval changes only
 * through changeSampleRate.
 */
package com.intel.wearable.platform.timeiq.sensors.replay;

import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.SensorState;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.SensorStateType;
import com.intel.wearable.platform.timeiq.sensors.hwsensors.AbstractHWSensor;

public class AbstractHWTestSensor extends AbstractHWSensor {

    public static final String TAG = AbstractHWTestSensor.class.getSimpleName();
    private SensorType m_sensorType;

    public AbstractHWTestSensor(long sampleIntervalInMillis, SensorType sensorType) {
        super(sampleIntervalInMillis);
        this.m_sensorType = sensorType;
    }

    @Override
    public boolean startSensor() {
        this.m_sensorState = new SensorState(m_sensorType, SensorStateType.Started);
        return true;
    }

    @Override
    public boolean stopSensor() {
        this.m_sensorState = new SensorState(m_sensorType, SensorStateType.Stopped);
        return true;
    }

    @Override
    public boolean pauseSensor() {
        // Pausing records the Stopped state, since no separate paused state is set here; a later
        // resume records Resumed.
        return stopSensor();
    }

    @Override
    public boolean resumeSensor() {
        this.m_sensorState = new SensorState(m_sensorType, SensorStateType.Resumed);
        return true;

    }

    @Override
    public SensorType getSensorType() {
        return m_sensorType;
    }

    @Override
    public void changeSampleRate(long intervalInMillis) {
        // Negative intervals are ignored, so -1 keeps the current interval, while 0 and any larger
        // value are stored.
        if (intervalInMillis > -1)
            setSampleIntervalInMillis(intervalInMillis);
    }

}
