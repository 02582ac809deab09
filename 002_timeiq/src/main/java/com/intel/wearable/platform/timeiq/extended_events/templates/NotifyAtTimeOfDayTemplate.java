/*
 * Reminder template of type NOTIFY_AT_TIME_OF_DAY that holds a list of contacts, a day choice, a
 * time value and a message, on top of the active flag and UI controller id kept by
 * AReminderTemplate. objectToMap and initObjectFromMap convert it to and from a string-keyed map
 * under the four field-name constants, and each first delegates to the superclass. clone builds a
 * new template with cloned contacts, so the copy shares no ContactInfo objects with the original.
 */
package com.intel.wearable.platform.timeiq.extended_events.templates;

import com.intel.wearable.platform.timeiq.api.common.contact.ContactInfo;
import com.intel.wearable.platform.timeiq.common.utils.time.TimeFormatUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public class NotifyAtTimeOfDayTemplate extends AReminderTemplate {
    private static final String CONTACTS_TO_NOTIFY_FIELD = "mContactsToNotify";
    private static final String DAY_OF_REMINDER_FIELD = "mDayOfReminder";
    private static final String TIME_FIELD = "mTime";
    private static final String MESSAGE_FIELD = "mMessage";
    private ArrayList<ContactInfo> mContactsToNotify;
    private eDayOfReminder mDayOfReminder;

    private long mTime;

    private String mMessage;

    public NotifyAtTimeOfDayTemplate() {
    }

    public NotifyAtTimeOfDayTemplate(boolean isActive, String uiControllerId, Collection<ContactInfo> contactsToNotify, String message, eDayOfReminder dayOfReminder, long time) {
        super(eExtendedEventReminderType.NOTIFY_AT_TIME_OF_DAY, isActive, uiControllerId);
        if (contactsToNotify != null) {
            // The collection is copied into a new list so that later changes to the caller's
            // collection do not reach the template; a null argument leaves the field null.
            mContactsToNotify = new ArrayList<>(contactsToNotify);
        }
        mDayOfReminder = dayOfReminder;
        mTime = time;
        mMessage = message;
    }

    @Override
    public AReminderTemplate clone() {
        ArrayList<ContactInfo> contactsToNotify = null;
        if (mContactsToNotify != null) {
            contactsToNotify = new ArrayList<>();
            for (ContactInfo contact : mContactsToNotify) {
                contactsToNotify.add(contact.clone());
            }
        }
        // The constructor copies the cloned list once more, so the clone owns its own list as well
        // as its own contacts.
        return new NotifyAtTimeOfDayTemplate(isActive(), getUiControllerId(), contactsToNotify, mMessage, mDayOfReminder, mTime);
    }


    public Collection<ContactInfo> getContactsToNotify() {
        // Returns the internal list itself, not a copy, or null when no contacts are set.
        return mContactsToNotify;
    }

    public eDayOfReminder getDayOfReminder() {
        return mDayOfReminder;
    }

    public long getTime() {
        return mTime;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setContactsToNotify(ArrayList<ContactInfo> contactsToNotify) {
        // Null clears the contacts; otherwise the list is copied shallowly, so the contact objects
        // are still shared with the caller.
        if (contactsToNotify != null) {
            mContactsToNotify = new ArrayList<>(contactsToNotify);
        } else {
            mContactsToNotify = null;
        }
    }

    public void setDayOfReminder(eDayOfReminder dayOfReminder) {
        mDayOfReminder = dayOfReminder;
    }

    public void setTime(long time) {
        mTime = time;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void initObjectFromMap(Map<String, Object> stringObjectMap) {
        // A null map leaves every field unchanged, including the ones kept by the superclass.
        if(stringObjectMap != null) {
            super.initObjectFromMap(stringObjectMap);
            if(stringObjectMap.containsKey(CONTACTS_TO_NOTIFY_FIELD)) {
                // A present key always resets the list, so a null value yields an empty list
                // rather than null; an absent key keeps the current list.
                mContactsToNotify = new ArrayList<>();
                ArrayList<Map<String, Object>> contacts = (ArrayList<Map<String, Object>>)stringObjectMap.get(CONTACTS_TO_NOTIFY_FIELD);
                if(contacts!= null) {
                    for (int i = 0; i < contacts.size(); i++) {
                        ContactInfo contact = new ContactInfo();
                        contact.initObjectFromMap(contacts.get(i));
                        mContactsToNotify.add(contact);
                    }
                }
            }
            if(stringObjectMap.containsKey(DAY_OF_REMINDER_FIELD)) {
                // The stored string must match a constant name, as objectToMap writes it; any
                // other text makes valueOf throw.
                mDayOfReminder = eDayOfReminder.valueOf((String) stringObjectMap.get(DAY_OF_REMINDER_FIELD));
            }
            // The time entry must be present and must be a Double; longValue drops any fraction,
            // so 1500.7 becomes 1500.
            mTime = ((Double) stringObjectMap.get(TIME_FIELD)).longValue();
            mMessage = (String)stringObjectMap.get(MESSAGE_FIELD);
        }

    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> objectMap = super.objectToMap();

        // An empty list writes no key, so reading the map back into a new template leaves the
        // contacts null.
        if(mContactsToNotify != null && !mContactsToNotify.isEmpty()) {
            Map<String, Object>[] contacts = new Map[mContactsToNotify.size()];
            for (int i = 0; i < mContactsToNotify.size(); i++) {
                ContactInfo contact = mContactsToNotify.get(i);
                if(contact != null) {
                    // Null contacts leave null slots in the array, which keeps the other contacts
                    // at their original positions.
                    contacts[i] = contact.objectToMap();
                }
            }
            objectMap.put(CONTACTS_TO_NOTIFY_FIELD, contacts);
        }

        if(mDayOfReminder != null) {
            objectMap.put(DAY_OF_REMINDER_FIELD, mDayOfReminder.toString());
        }
        objectMap.put(TIME_FIELD, mTime);

        if(mMessage != null) {
            objectMap.put(MESSAGE_FIELD, mMessage);
        }

        return objectMap;
    }

    @Override
    public String toString() {
        return super.toString() + " time: " + TimeFormatUtil.delayToStr(mTime) +  " day of reminder: " + (mDayOfReminder == null ? "null" : mDayOfReminder.name()) + " action: " + mMessage + " num buddies: " + (mContactsToNotify == null? "null" : mContactsToNotify.size());
    }
}
