/*
 * Stores a task name, handed to the base class, together with an optional timestamp, and converts
 * both to and from a string-keyed map for persistence.
 */
package com.intel.wearable.platform.timeiq.common.timer;

import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;
import com.intel.wearable.platform.timeiq.dbobjects.abstracts.ATSOBaseDBObject;

import java.util.Map;

public class ScheduledTaskPersistence extends ATSOBaseDBObject {

    private static final String TIMESTAMP = "timestamp";
    private Long timestamp;

    public ScheduledTaskPersistence() {
    }

    public ScheduledTaskPersistence(String taskName, long timestamp){
        super(taskName);
        this.timestamp = timestamp;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> input){
        if (input != null){
            super.initObjectFromMap(input);
            // A timestamp missing from the map comes back as the -1 default given here.
            this.timestamp = MapConversionUtils.getLongValueFromMap(input, TIMESTAMP, -1L);
            // Maps the -1 default back to null, so an absent timestamp reads as null; a timestamp
            // stored as exactly -1 also reads back as null.
            timestamp = (timestamp == -1) ? null : timestamp;
        }
    }

    @Override
    public Map<String, Object> objectToMap(){
        Map<String, Object> map = super.objectToMap();
        // A null timestamp is still put, as a null value under the key.
        map.put(TIMESTAMP, this.timestamp);
        return map;
    }
}
