/*
 * Contract for a transport-mode detector that turns each kind of sensor sample into an estimate
 * and can save and reload its state.
 */
package com.intel.wearable.platform.timeiq.places.modules.motmodule.algs;

import com.intel.wearable.platform.timeiq.dbobjects.places.mot.MotInfo;
import com.intel.wearable.platform.timeiq.sensors.datatypes.activity.ActivitySensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.bluetooth.BluetoothDeviceSensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.location.LocationBaseSensorData;

public interface IMotDetector {
	 /**
	  * MotDetectionModule passes each result to updateMotValue, which treats null as no new
	  * estimate.
	  */
	 MotInfo onLocationReceived(LocationBaseSensorData locationData);
	 MotInfo onActivityReceived(ActivitySensorData activityData);
	 MotInfo onBluetoothDataReceived(BluetoothDeviceSensorData bluetoothData);
	 /**
	  * MotDetectionModule calls store on deactivation and restore on activation.
	  */
	 void store();
	 void restore();
}
