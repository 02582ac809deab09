/*
 * Reminder template of type DO_AT_TIME_BEFORE_EVENT that adds a time offset and an action string
 * to the base fields. Its map round trip runs the base conversion first and then reads or writes
 * its own two keys in the same map.
 */
package com.intel.wearable.platform.timeiq.extended_events.templates;

import com.intel.wearable.platform.timeiq.common.utils.time.TimeFormatUtil;

import java.util.Map;

public class DoAtTimeBeforeTemplate extends AReminderTemplate {
    // fields
    private long mTime;
    /**
     * These keys are private, unlike the base class keys, so only this class reads and writes
     * them.
     */
    private static final String TIME_FIELD = "mTime";

    private String mDoAction;
    private static final String DO_ACTION_FIELD = "mDoAction";


    public DoAtTimeBeforeTemplate() {
        super();
    }

    public DoAtTimeBeforeTemplate(boolean isActive, String uiControllerId, long time, String doAction) {
        // The type is fixed here; the no-argument constructor leaves it null until
        // initObjectFromMap reads it from the map.
        super(eExtendedEventReminderType.DO_AT_TIME_BEFORE_EVENT, isActive, uiControllerId);
        mTime = time;
        mDoAction = doAction;
    }
    
    @Override
    public AReminderTemplate clone() {
        // Rebuilding through the constructor sets the type back to DO_AT_TIME_BEFORE_EVENT,
        // whatever mType held.
        return new DoAtTimeBeforeTemplate(isActive(), getUiControllerId(), mTime, mDoAction);
    }

    public long getTime() {
        return mTime;
    }

    public String getDoAction() {
        return mDoAction;
    }

    public void setTime(long time) {
        mTime = time;
    }

    public void setDoAction(String action) {
        mDoAction = action;
    }

    /**
     * initialize the class' instance from map object
     *
     * @param stringObjectMap map containing class fields
     */
    @Override
    public void initObjectFromMap(Map<String, Object> stringObjectMap) {
        if (stringObjectMap != null) {
            super.initObjectFromMap(stringObjectMap);
            if (stringObjectMap.containsKey(DO_ACTION_FIELD)) {
                mDoAction = (String) stringObjectMap.get(DO_ACTION_FIELD);
            }

            // The time key is required and must hold a Double, which is truncated to long; a
            // missing key throws NullPointerException.
            mTime = ((Double) stringObjectMap.get(TIME_FIELD)).longValue();
        }
    }

    /**
     * Mapping the class fields to map object
     */
    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> objectMap = super.objectToMap();

        objectMap.put(TIME_FIELD, mTime);

        if (mDoAction != null) {
            objectMap.put(DO_ACTION_FIELD, mDoAction);
        }
        return objectMap;
    }

    @Override
    public String toString() {
        // mTime is printed as a span through delayToStr, matching its use as an offset before the
        // event.
        return super.toString() + " time: " + TimeFormatUtil.delayToStr(mTime) + " action: " + mDoAction;
    }
}
