/*
 * Holds one instance created from an ExtendedEventTemplate, with a generated id and the ids of the
 * be event and reminders linked to it.
 */
package com.intel.wearable.platform.timeiq.extended_events;

import com.intel.wearable.platform.timeiq.common.utils.uuid.UUIDGenerator;
import com.intel.wearable.platform.timeiq.extended_events.templates.ExtendedEventTemplate;

import java.util.ArrayList;

public class ExtendedEventInstance {
    private final ExtendedEventTemplate mExtendedEventTemplate;
    /**
     * Final and set only to NEW in the constructor, so getState returns NEW for the whole life of
     * the object.
     */
    private final eExtendedEventState mState;
    private final String mId;
    private ArrayList<String> mReminderIds = new ArrayList<>();
    /**
     * Null until setBeEventId is called.
     */
    private String mBeEventId;

    public ExtendedEventInstance(ExtendedEventTemplate extendedEventTemplate) {
        mExtendedEventTemplate = extendedEventTemplate;
        mState = eExtendedEventState.NEW;
        // The id is a fixed text prefix followed by a new UUIDGenerator id drawn for each
        // construction.
        mId = "ExtendedEventInstance : " + UUIDGenerator.getNewId();
    }

    public ExtendedEventTemplate getExtendedEventTemplate() {
        return mExtendedEventTemplate;
    }

    public eExtendedEventState getState() {
        return mState;
    }

    public String getId() {
        return mId;
    }

    public void setBeEventId(String id) {
        mBeEventId = id;
    }

    public void addReminderId(String id) {
        mReminderIds.add(id);
    }

    public String getBeEventId() {
        return mBeEventId;
    }

    /**
     * Returns the live list, not a copy, so changes made by callers alter this instance's reminder
     * ids. Duplicates are kept as they were added.
     */
    public ArrayList<String> getReminderIds() {
        return mReminderIds;
    }

}
