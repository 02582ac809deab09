/*
 * Reminder template of type DO_AT_TIME_OF_DAY that adds a time, a day of reminder and an action
 * string to the base fields. initObjectFromMap and objectToMap first call the base class and then
 * handle these three keys in the same map. clone builds a new instance through the typed
 * constructor.
 */
package com.intel.wearable.platform.timeiq.extended_events.templates;

import com.intel.wearable.platform.timeiq.common.utils.time.TimeFormatUtil;

import java.util.Map;

public class DoAtTimeOfDayTemplate extends AReminderTemplate {
    // fields
    private long mTime;
    private static final String TIME_FIELD = "mTime";

    private eDayOfReminder mDayOfReminder;
    private static final String DAY_OF_REMINDER_FIELD = "mDayOfReminder";

    private String mDoAction;
    private static final String DO_ACTION_FIELD = "mDoAction";


    public DoAtTimeOfDayTemplate() {
        super();
    }

    public DoAtTimeOfDayTemplate(boolean isActive, String uiControllerId, eDayOfReminder dayOfReminder, long time, String doAction) {
        // The type is fixed to DO_AT_TIME_OF_DAY; the no-argument constructor relies on the map to
        // supply it.
        super(eExtendedEventReminderType.DO_AT_TIME_OF_DAY, isActive, uiControllerId);
        mDayOfReminder = dayOfReminder;
        mTime = time;
        mDoAction = doAction;
    }

    @Override
    public AReminderTemplate clone() {
        // The day enum and the action string are shared with the original, and the type is reset
        // by the constructor.
        return new DoAtTimeOfDayTemplate(isActive(), getUiControllerId(), mDayOfReminder, mTime, mDoAction);
    }

    public long getTime() {
        return mTime;
    }

    public eDayOfReminder getDayOfReminder() {
        return mDayOfReminder;
    }

    public String getDoAction() {
        return mDoAction;
    }

    public void setTime(long time) {
        mTime = time;
    }

    public void setDayOfReminder(eDayOfReminder dayOfReminder) {
        mDayOfReminder = dayOfReminder;
    }

    public void setDoAction(String doAction) {
        this.mDoAction = doAction;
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
            if (stringObjectMap.containsKey(DAY_OF_REMINDER_FIELD)) {
                // The day must be stored as the String name of an eDayOfReminder constant; an
                // unknown name throws IllegalArgumentException, and a missing key keeps the
                // current day.
                mDayOfReminder = eDayOfReminder.valueOf((String) stringObjectMap.get(DAY_OF_REMINDER_FIELD));
            }
            // The time key is required and must hold a Double that is truncated to long; a missing
            // key throws NullPointerException.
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
        if (mDayOfReminder != null) {
            // The day is written as the enum value itself, and it is left out when null.
            objectMap.put(DAY_OF_REMINDER_FIELD, mDayOfReminder);
        }
        if (mDoAction != null) {
            objectMap.put(DO_ACTION_FIELD, mDoAction);
        }
        return objectMap;
    }

    @Override
    public String toString() {
        // This needs mDayOfReminder to be set, because calling name() on null throws
        // NullPointerException; mTime is printed as a span through delayToStr.
        return super.toString() + " time: " + TimeFormatUtil.delayToStr(mTime) + " day of reminder: " + mDayOfReminder.name().toString() + " action: " + mDoAction;
    }
}
