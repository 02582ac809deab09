package com.intel.wearable.platform.timeiq.common.audit;

import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;
import com.intel.wearable.platform.timeiq.dbobjects.abstracts.ATSOBaseDBObject;

import java.util.Map;

/**
 * Persists the time audit was last forwarded. There is a single such object, under a fixed id.
 */
public class AuditSendTime extends ATSOBaseDBObject {

    /**
     * The fixed object id AuditWifiBatteryStrategy looks the object up by.
     */
    private static final String AUDIT_SEND_TIME_ID = "-1";
    private static final String LAST_SEND_TIME = "lastSendTime";

    private long lastSendTime;

    public AuditSendTime() {
        super(AUDIT_SEND_TIME_ID);
    }

    public long getLastSendTime() {
        return lastSendTime;
    }

    public void setLastSendTime(long lastSendTime) {
        this.lastSendTime = lastSendTime;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> input) {
        if (input != null) {
            super.initObjectFromMap(input);
            this.lastSendTime = MapConversionUtils.getLongValueFromMap(input, LAST_SEND_TIME, 0L);
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = super.objectToMap();
        map.put(LAST_SEND_TIME, this.lastSendTime);
        return map;
    }
}
