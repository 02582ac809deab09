package com.intel.wearable.platform.timeiq.sensors.replay;

import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.sensors.engine.ASensorsEnginePlatformAPI;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.policy.SDKPolicy;

/**
 * Note: this class is for testing only
 */
public class SensorsEnginePlatformImplTest extends ASensorsEnginePlatformAPI
{
	/**
	 * This method will initialize all sensors on this specific platform.
	 * 
	 * @param currentPolicy
	 *            current policy
	 */
	@Override
	public void initPlatformSensors(SDKPolicy currentPolicy)
	{
		/*
		 * **********************************************************************
		 * PLACES SUPPORTED SENSORS COMMON TO ALL PLATFORMS
		 * *********************************************************************
		 */

		/* Thirdparty - Wifi sensor @see SensorType.WIFI */
		AbstractHWTestSensor m_wifiSensor = new AbstractHWTestSensor(currentPolicy.getSampleInterval(SensorType.WIFI), SensorType.WIFI);

		/* Thirdparty - Fused Location sensor @see SensorType.FUSED */
		AbstractHWTestLocationSensor m_fusedLocationSensor = new AbstractHWTestLocationSensor(
				currentPolicy.getSampleInterval(SensorType.FUSED), SensorType.FUSED);

		/* Thirdparty - GPS sensor @see SensorType.GPS */
		AbstractHWTestLocationSensor m_gpsSensor = new AbstractHWTestLocationSensor(currentPolicy.getSampleInterval(SensorType.GPS),
				SensorType.GPS);

		/* Thirdparty - Recognizing activity sensor @see SensorType.ACTIVITY */
		AbstractHWTestSensor m_androidActivityRecognizingSensor = new AbstractHWTestSensor(currentPolicy.getSampleInterval(SensorType.ACTIVITY),
				SensorType.ACTIVITY);

		/* Thirdparty - Bluetooth sensor @see SensorType.BLUETOOTH */
		AbstractHWTestSensor m_bluetoothSensor = new AbstractHWTestSensor(currentPolicy.getSampleInterval(SensorType.BLUETOOTH),
				SensorType.BLUETOOTH);

		/* Thirdparty - Android Battery Level sensor @see SensorType.BATTERY */
		AbstractHWTestSensor m_androidBatteryLevelAndChargingStateSensor = new AbstractHWTestSensor(
				currentPolicy.getSampleInterval(SensorType.BATTERY), SensorType.BATTERY);

		/* Android User input sensor @see SensorType.USER_INPUT */
		AbstractHWTestSensor m_androidUserInputSensor = new AbstractHWTestSensor(0L, SensorType.USER_INPUT);

		/* Android Device state sensor */
		AbstractHWTestLocationSensor m_androidDeviceStateSensor = new AbstractHWTestLocationSensor(0L, SensorType.DEVICE_STATE);

		/* Network sensor @see SensorType.NETWORK */
		AbstractHWTestSensor m_androidNetworkConsumptionSensor = new AbstractHWTestSensor(currentPolicy.getSampleInterval(SensorType.NETWORK),
				SensorType.NETWORK);

		/*
		 * **********************************************************************
		 * ADD PLATFORM SENSORS TO SENSOR ENGINE
		 * *********************************************************************
		 */
		m_availablePlatformSensors.add(m_wifiSensor);
		// The sensors go into m_availablePlatformSensors in the order they are added here. After
		// this method returns, the list is the only holder of each test sensor.
		m_availablePlatformSensors.add(m_fusedLocationSensor);
		m_availablePlatformSensors.add(m_gpsSensor);
		m_availablePlatformSensors.add(m_androidActivityRecognizingSensor);
		m_availablePlatformSensors.add(m_bluetoothSensor);
		m_availablePlatformSensors.add(m_androidBatteryLevelAndChargingStateSensor);
		// USER_INPUT is built with a 0L interval rather than one read from currentPolicy, so
		// policy changes to its interval are not used here.
		m_availablePlatformSensors.add(m_androidUserInputSensor);
		// DEVICE_STATE is built as an AbstractHWTestLocationSensor, like FUSED and GPS, with a 0L
		// interval instead of a policy value.
		m_availablePlatformSensors.add(m_androidDeviceStateSensor);
		m_availablePlatformSensors.add(m_androidNetworkConsumptionSensor);
	}
}
