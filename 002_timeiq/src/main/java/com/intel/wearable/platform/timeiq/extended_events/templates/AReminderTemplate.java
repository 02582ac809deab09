/*
 * Abstract base for reminder templates that holds a reminder type, an active flag and a UI
 * controller id, and converts them to and from a string-keyed map. Subclasses extend the map round
 * trip by calling initObjectFromMap and objectToMap on this class first and then reading or adding
 * their own keys in the same map. Each subclass must supply clone.
 */
package com.intel.wearable.platform.timeiq.extended_events.templates;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.HashMap;
import java.util.Map;

public abstract class AReminderTemplate implements IMappable {
    // fields
    private eExtendedEventReminderType mType;
    /**
     * Each *_FIELD constant is the map key used for its field by both initObjectFromMap and
     * objectToMap; ExtendedEventTemplate reads TYPE_FIELD to decide which subclass to build.
     */
    public final static String TYPE_FIELD = "mType";

    private boolean mIsActive;
    public final static String IS_ACTIVE_FIELD = "mIsActive";

    private String mUiControllerId;
    public final static String UI_CONTROLLER_ID_FIELD = "mUiControllerId";

    public AReminderTemplate() {
    }

    public AReminderTemplate(eExtendedEventReminderType type, boolean isActive, String uiControllerId) {
        mType = type;
        mIsActive = isActive;
        mUiControllerId = uiControllerId;
    }

    @Override
    public abstract AReminderTemplate clone();

    public eExtendedEventReminderType getType() {
        return mType;

    }

    public boolean isActive() {
        return mIsActive;
    }

    public void setIsActive(boolean isActive) {
        mIsActive = isActive;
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
            if (stringObjectMap.containsKey(TYPE_FIELD)) {
                // The type must be stored as a String naming an enum constant; valueOf throws
                // IllegalArgumentException for any other name.
                mType = eExtendedEventReminderType.valueOf((String) stringObjectMap.get(TYPE_FIELD));
            }
            if (stringObjectMap.containsKey(IS_ACTIVE_FIELD)) {
                mIsActive = (boolean) stringObjectMap.get(IS_ACTIVE_FIELD);
            } else {
                // A missing active key resets the flag to false instead of keeping the current
                // value.
                mIsActive = false;
            }

            // A missing UI controller id key leaves the current id unchanged.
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
        // Null type and null id are left out of the map, while the active flag is always written.
        if (mType != null) {
            objectMap.put(TYPE_FIELD, mType);
        }
        objectMap.put(IS_ACTIVE_FIELD, mIsActive);
        if (mUiControllerId != null) {
            objectMap.put(UI_CONTROLLER_ID_FIELD, mUiControllerId);
        }
        return objectMap;
    }

    @Override
    public String toString() {
        // A missing type prints as "null" rather than throwing.
        return "type: " + (mType != null ? mType.name() : null) + " active: " + mIsActive + " ui controller id: " + mUiControllerId;
    }
}
