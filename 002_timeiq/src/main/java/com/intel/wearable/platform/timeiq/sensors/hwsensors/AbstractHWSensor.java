/*
 * Base for platform sensors that push samples to one listener. Subclasses implement start, stop,
 * pause, resume and rate changes, call sendData with each sample, and report failures through
 * handleError. The base keeps three pieces of shared state: the single registered listener, the
 * current SensorState (which subclasses replace on each transition), and the sample interval.
 * sendData hands the data straight to the listener and returns its Future, so any delivery timing
 * is up to the listener.
 */
package com.intel.wearable.platform.timeiq.sensors.hwsensors;

import com.intel.wearable.platform.timeiq.common.logger.placeslogger.LOG_LEVEL;
import com.intel.wearable.platform.timeiq.common.logger.placeslogger.TSOLoggerPlaces;
import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorData;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.SensorState;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.SensorStateType;

import java.util.concurrent.Future;

public abstract class AbstractHWSensor
{
	private static final String TAG = AbstractHWSensor.class.getSimpleName();

	/**
	 * Only one listener is held, so registering another replaces the previous one.
	 */
	private IHWSensorListener m_listener;
	/**
	 * Built from getSensorType() while the object is being constructed; later state changes assign
	 * a new SensorState rather than mutating this one.
	 */
	protected SensorState m_sensorState = new SensorState(getSensorType());
	protected long m_sampleIntervalInMillis = -1;
	protected AbstractHWSensor(long sampleIntervalInMillis) {
		m_sampleIntervalInMillis = sampleIntervalInMillis;// set default timer for sensor
	}


	public void registerListener(IHWSensorListener p_listener) {
		// The log call dereferences p_listener, so passing null throws NullPointerException; use
		// unRegisterListener to clear the listener instead.
		TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "registerListener " + p_listener.getClass().getSimpleName());
    	m_listener = p_listener;
	}
	
	public void unRegisterListener(){
		this.m_listener = null;
	}
	
	public IHWSensorListener getListener(){
		return this.m_listener;
	}
	
	/**
	 * <p>
	 * 	Sends sensor data to the registered listener. If the listener is null return null else the Future returned by the listener.OnSensorDataReceived method
	 * </p>
	 * @param sensorData - sensor data object to send
	 * @return - null if listener is null otherwise the Future returned by the listener.OnSensorDataReceived method 
	 */
	public <T extends BaseSensorData> Future<?> sendData(T sensorData)
	{

		TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "Send data for " + sensorData.getSensorType() + " , listener is : " + (m_listener == null ? "NULL" : "Exists"));
    	Future<?> future = null;
		// Without a listener the sample is dropped and null is returned, so callers must accept a
		// null Future.
		if(m_listener != null)
		{
			future = m_listener.onSensorDataReceived(sensorData);
		}
		return future;
	}
	
	public SensorState getSensorState()
	{
		return m_sensorState;
	}

	public abstract boolean startSensor();
	public abstract boolean stopSensor();
	public abstract boolean pauseSensor();
	public abstract boolean resumeSensor();
	public abstract SensorType getSensorType();
	public abstract void changeSampleRate(long intervalInMillis);
	protected void handleError(String p_errorMessage, Exception p_exception, short p_errorCode)
	{
    	// The error message is passed as the log tag, and p_exception must be non-null because
    	// getMessage is called on it; the state then becomes ERROR carrying the given code.
    	TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, p_errorMessage, p_exception.getMessage(), p_exception);
    	m_sensorState = new SensorState(getSensorType(),SensorStateType.ERROR, p_errorCode);
	}
	public long getSampleIntervalInMillis() {
		return m_sampleIntervalInMillis;
	}
	public void setSampleIntervalInMillis(long sampleIntervalInMillis) {
		this.m_sampleIntervalInMillis = sampleIntervalInMillis;
	}


	public BaseSensorData getRecentSample() {
		// Returns null here; no sample is cached by this base class.
		return null;
	}
}
