/*
 * Sensor of a given type that does nothing: every lifecycle call returns false, rate changes are
 * ignored, and its state stays the one built at construction.
 */
package com.intel.wearable.platform.timeiq.sensors.replay;

import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.sensors.hwsensors.AbstractHWSensor;

public class NullReplaySensor extends AbstractHWSensor
{
	SensorType m_type;
	public NullReplaySensor(SensorType type, long sampleIntervalInMillis) {
		super(sampleIntervalInMillis);
		m_type = type;
	}

	@Override
	public boolean startSensor()
	{
		return false;
	}

	@Override
	public boolean stopSensor()
	{
		return false;
	}

	@Override
	public boolean pauseSensor()
	{
		return false;
	}

	@Override public boolean resumeSensor()
	{
		return false;
	}

	@Override
	public SensorType getSensorType()
	{
		return m_type;
	}

	@Override
	public void changeSampleRate(long intervalInMillis)
	{

	}
}
