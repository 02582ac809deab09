/*
 * Deserializes a sensor record from JSON in two passes. The first pass reads it as BaseSensorData
 * to get its sensor type, and the second reads it again as the subclass that type selects, so the
 * result keeps that subclass's fields. Null is returned when the type is missing or not handled.
 */
package com.intel.wearable.platform.timeiq.places.utils.gson;

import com.intel.wearable.platform.timeiq.common.externallibs.IJSONUtils;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.activity.ActivitySensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.battery.BatteryLeverInfoData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.bluetooth.BluetoothDeviceSensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.devicestate.DeviceStateSensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.network.NetworkConsumptionData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.position.FuseSensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.position.GPSSensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.wifi.WifiBaseSensorData;

/**
 * convert BaseSensorData to BaseSensorData subclasses
 */
public class GsonConvertor {
 
    /**
     * Convert Json string to BaseSensorData type base on SensorType in BaseSensorData
     * @param json the serialized sensor data
     * @return the typed sensor data, or null for unsupported sensor types
     */
	public static BaseSensorData convertJsonToBaseSensorData(String json){
        // The utility is looked up on every call, and nothing is cached in this class.
        IJSONUtils JSONUtils = ClassFactory.getInstance().resolve(IJSONUtils.class);
        // This first parse only serves to read the sensor type; its object is dropped once the
        // switch picks the target class.
        BaseSensorData baseSensorData = JSONUtils.fromJson(json, BaseSensorData.class);
        BaseSensorData resultBaseSensorData = null;
        // A line that does not parse has no sensor type and gives null, as an unsupported type does.
        SensorType sensorType = baseSensorData.getSensorType();
        if (sensorType == null) {
            return null;
        }
        // The same JSON string is parsed a second time, so each record is read twice. For example,
        // a record with type GPS comes back as a GPSSensorData.
        switch (sensorType){
            case GPS:
                resultBaseSensorData =  JSONUtils.fromJson(json, GPSSensorData.class);
                break;
            case FUSED:
                resultBaseSensorData =  JSONUtils.fromJson(json, FuseSensorData.class);
                break;
            case WIFI:
                resultBaseSensorData =  JSONUtils.fromJson(json, WifiBaseSensorData.class);
                break;
            case ACTIVITY:
                resultBaseSensorData =  JSONUtils.fromJson(json, ActivitySensorData.class);
                break;
            case BLUETOOTH:
                resultBaseSensorData =  JSONUtils.fromJson(json, BluetoothDeviceSensorData.class);
                break;
            case BATTERY:
                resultBaseSensorData =  JSONUtils.fromJson(json, BatteryLeverInfoData.class);
                break;
            case PEDOMETER:
                // Pedometer records have no subclass here and are parsed as plain BaseSensorData,
                // so only the base fields are filled.
                resultBaseSensorData =  JSONUtils.fromJson(json, BaseSensorData.class);
                break;
            case DEVICE_STATE:
                resultBaseSensorData =  JSONUtils.fromJson(json, DeviceStateSensorData.class);
                break;
            case NETWORK:
                resultBaseSensorData =  JSONUtils.fromJson(json, NetworkConsumptionData.class);
                break;
            // Any other sensor type leaves the result null, the same as a missing type.
            default:
                break;
        }
		return resultBaseSensorData;
    }

}
