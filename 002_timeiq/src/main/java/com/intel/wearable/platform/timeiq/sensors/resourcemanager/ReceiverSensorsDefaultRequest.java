package com.intel.wearable.platform.timeiq.sensors.resourcemanager;

import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;

public class ReceiverSensorsDefaultRequest extends ReceiverSensorsRequest {
    //default request simply means that all sensors are registered
    //with default parameters
    public ReceiverSensorsDefaultRequest(){
        // Every SensorType gets a default SensorModeRequest, with interval -1 and change updates
        // off.
        for (SensorType sensorType : SensorType.values()){
            addSensorSingleRequest(sensorType);
        }
    }
}
