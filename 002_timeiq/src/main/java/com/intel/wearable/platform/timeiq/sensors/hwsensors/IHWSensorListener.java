/*
 * Callback through which a sensor hands each sample onward, returning a Future for its handling.
 */
package com.intel.wearable.platform.timeiq.sensors.hwsensors;

import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorData;

import java.util.concurrent.Future;

public interface IHWSensorListener
{
    <T extends BaseSensorData> Future<?> onSensorDataReceived(T sensorData);
}
