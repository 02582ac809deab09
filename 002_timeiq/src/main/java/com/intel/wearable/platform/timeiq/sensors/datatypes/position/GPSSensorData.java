/*
 * Represents a GPS location sample tagged SensorType.GPS. It adds no fields of its own, so its map
 * form is exactly the location base class's.
 */
package com.intel.wearable.platform.timeiq.sensors.datatypes.position;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.sensors.datatypes.location.LocationBaseSensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.location.LocationData;

import java.io.Serializable;
import java.util.Map;

public class GPSSensorData extends LocationBaseSensorData implements IMappable, Serializable {

    public GPSSensorData() {
        super();
    }

    public GPSSensorData(String summary, long timeStamp, LocationData locationData) {
        super(SensorType.GPS, summary, timeStamp, locationData);
    }



    /**
     * Only delegates, so any key added to the base class's map form is picked up here without
     * change.
     */
    @Override
    public void initObjectFromMap(Map<String, Object> objMap) {
        super.initObjectFromMap(objMap);
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> objectMap = super.objectToMap();
        return objectMap;
    }

}
