/*
 * Holds one "be" event: a place, an arrival time, a duration, a subject, a description, a reminder
 * offset before TTL, an active flag and a UI controller id. initObjectFromMap and objectToMap
 * convert it to and from a string-keyed map, with the place kept as its own nested map. clone
 * gives a copy with a separate TSOPlace, so the copy's place can change without touching the
 * original. toString formats the times through TimeFormatUtil.
 */
package com.intel.wearable.platform.timeiq.extended_events.templates;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.common.utils.time.TimeFormatUtil;

import java.util.HashMap;
import java.util.Map;

public class BeEventTemplate implements IMappable {
    // fields
    private TSOPlace mLocation; // correlated with place
    /**
     * Every *_FIELD constant is the map key shared by initObjectFromMap and objectToMap for that
     * field.
     */
    public final static String LOCATION_FIELD = "mLocation";

    private long mArrivalTime;
    public final static String ARRIVE_TIME_FIELD = "mArrivalTime";

    private long mDuration;
    public final static String DURATION_FIELD = "mDuration";

    private String mSubject;
    public final static String SUBJECT_FIELD = "mSubject";

    private String mDescription;
    public final static String DESCRIPTION_FIELD = "mDescription";

    private long mReminderTimeBeforeTTL;
    public final static String REMINDER_TIME_BEFORE_TTL_FIELD = "mReminderTimeBeforeTTL";

    private boolean mIsActive;
    public final static String IS_ACTIVE_FIELD = "mIsActive";

    private String mUiControllerId;
    public final static String UI_CONTROLLER_ID_FIELD = "mUiControllerId";

    public BeEventTemplate() {
    }

    public BeEventTemplate(TSOPlace location, long arrivalTime, long duration, String subject, String description, long reminderTimeBeforeTTL, boolean isActive, String uiControllerId) {
        this.mLocation = location;
        this.mArrivalTime = arrivalTime;
        this.mDuration = duration;
        this.mSubject = subject;
        this.mDescription = description;
        this.mReminderTimeBeforeTTL = reminderTimeBeforeTTL;
        this.mIsActive = isActive;
        this.mUiControllerId = uiControllerId;
    }

    @Override
    public BeEventTemplate clone() {
        // Builds a new TSOPlace from the coordinate, name and address, so the copy and the
        // original hold separate place objects. A null location is copied as null.
        TSOPlace location = mLocation == null ? null : new TSOPlace(mLocation.getCoordinate().getLatitude(), mLocation.getCoordinate().getLongitude(), mLocation.getName(), mLocation.getAddress());
        // The strings are shared with the original, which is harmless because Java strings are
        // immutable.
        return new BeEventTemplate(location, mArrivalTime, mDuration, mSubject, mDescription, mReminderTimeBeforeTTL, mIsActive, mUiControllerId);
    }

    public TSOPlace getLocation() {
        return mLocation;
    }

    public long getArrivalTime() {
        return mArrivalTime;
    }

    public long getDuration() {
        return mDuration;
    }

    public String getSubject() {
        return mSubject;
    }

    public String getDescription() {
        return mDescription;
    }

    public long getReminderTimeBeforeTTL() {
        return mReminderTimeBeforeTTL;
    }

    public boolean isActive() {
        return mIsActive;
    }

    public void setLocation(TSOPlace location) {
        this.mLocation = location;
    }

    public void setArrivalTime(long arrivalTime) {
        this.mArrivalTime = arrivalTime;
    }

    public void setDuration(long duration) {
        this.mDuration = duration;
    }

    public void setSubject(String subject) {
        this.mSubject = subject;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public void setReminderTimeBeforeTTL(long reminderTimeBeforeTTL) {
        this.mReminderTimeBeforeTTL = reminderTimeBeforeTTL;
    }

    public void setIsActive(boolean isActive) {
        this.mIsActive = isActive;
    }

    public String getUiControllerId() {
        return mUiControllerId;
    }

    public void setUiControllerId(String uiControllerId) {
        this.mUiControllerId = uiControllerId;
    }

    /**
     * initialize the class' instance from map object
     *
     * @param stringObjectMap map containing class fields
     */
    @Override
    public void initObjectFromMap(Map<String, Object> stringObjectMap) {
        if (stringObjectMap != null) {
            // The location is read as a nested map; if it is absent, mLocation keeps its current
            // value.
            Map<String, Object> resolvedLocationMap = (Map<String, Object>) stringObjectMap.get(LOCATION_FIELD);
            if (resolvedLocationMap != null) {
                // The TSOPlace is created with zero coordinates and then handed the nested map to
                // initialise itself.
                mLocation = new TSOPlace(0.0, 0.0);
                mLocation.initObjectFromMap(resolvedLocationMap);
            }

            // Arrival time, duration and the reminder offset are required keys that must hold
            // Double values, and longValue drops any fraction (1500.7 becomes 1500). A missing key
            // gives null and a NullPointerException, and a value of any other type throws
            // ClassCastException.
            mArrivalTime = ((Double) stringObjectMap.get(ARRIVE_TIME_FIELD)).longValue();
            mDuration = ((Double) stringObjectMap.get(DURATION_FIELD)).longValue();
            // Subject and description are optional; when a key is missing, the current value is
            // kept.
            if (stringObjectMap.containsKey(SUBJECT_FIELD)) {
                mSubject = (String) stringObjectMap.get(SUBJECT_FIELD);
            }

            if (stringObjectMap.containsKey(DESCRIPTION_FIELD)) {
                mDescription = (String) stringObjectMap.get(DESCRIPTION_FIELD);
            }

            mReminderTimeBeforeTTL = ((Double) stringObjectMap.get(REMINDER_TIME_BEFORE_TTL_FIELD)).longValue();

            // Unlike AReminderTemplate, a missing active key keeps the current flag instead of
            // resetting it to false.
            if (stringObjectMap.containsKey(IS_ACTIVE_FIELD)) {
                mIsActive = (boolean) stringObjectMap.get(IS_ACTIVE_FIELD);
            }

            if (stringObjectMap.containsKey(UI_CONTROLLER_ID_FIELD)) {
                mUiControllerId = (String) stringObjectMap.get(UI_CONTROLLER_ID_FIELD);
            }
        }
    }

    /**
     * Mapping the class fields to map object
     */
    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> objectMap = new HashMap<>();
        if (mLocation != null) {
            // The location is written as the TSOPlace's own map, which matches the nested map that
            // initObjectFromMap expects.
            objectMap.put(LOCATION_FIELD, mLocation.objectToMap());
        }
        // The three long fields and the active flag are always written, so the keys that
        // initObjectFromMap requires are present, though they are stored as Long and Boolean
        // rather than Double.
        objectMap.put(ARRIVE_TIME_FIELD, mArrivalTime);
        objectMap.put(DURATION_FIELD, mDuration);
        if (mSubject != null) {
            objectMap.put(SUBJECT_FIELD, mSubject);
        }

        if (mDescription != null) {
            objectMap.put(DESCRIPTION_FIELD, mDescription);
        }

        objectMap.put(REMINDER_TIME_BEFORE_TTL_FIELD, mReminderTimeBeforeTTL);

        objectMap.put(IS_ACTIVE_FIELD, mIsActive);

        if (mUiControllerId != null) {
            objectMap.put(UI_CONTROLLER_ID_FIELD, mUiControllerId);
        }
        return objectMap;
    }

    @Override
    public String toString() {
        ITSOTimeUtil timeUtil = ClassFactory.getInstance().resolve(ITSOTimeUtil.class);

        // Arrival time is formatted as a point in time with timeToStr, while duration and the
        // reminder offset are formatted as spans with delayToStr.
        return " active: " + mIsActive +
                " subject: " + mSubject + " description: " + mDescription + " ui controller id: " + mUiControllerId +
                " location: " + (mLocation == null ? "null" : mLocation.toString()) + " arrival time: " + TimeFormatUtil.timeToStr(mArrivalTime) +
                " duration: " + TimeFormatUtil.delayToStr(mDuration) + " time b4 ttl: " +
                TimeFormatUtil.delayToStr(mReminderTimeBeforeTTL);
    }
}
