/*
 * Lets a sensor be told, and asked, whether high-accuracy location sampling is on.
 */
package com.intel.wearable.platform.timeiq.sensors.hwsensors;

public interface ILocationAwareSensor {
	void onChangeLocationAccuracySample(boolean isHighAccuracySampling);

	boolean isHighAccuracySampling();
}
