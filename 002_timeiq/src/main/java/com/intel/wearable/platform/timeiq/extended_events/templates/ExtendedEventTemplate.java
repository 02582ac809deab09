/*
 * Combines a BeEventTemplate, a list of reminder templates, a buddy list of contacts, a recurrence
 * flag, a template id, a description and a UI controller id into one extended event template.
 * initObjectFromMap rebuilds the nested objects: the be event from its nested map, each reminder
 * by reading its type key and creating the matching subclass, and each contact through
 * ContactInfo. objectToMap writes the two lists as arrays of maps. clone(templateId) copies every
 * part under a given id, while update copies every field except the template id from another
 * instance.
 */
package com.intel.wearable.platform.timeiq.extended_events.templates;

import com.intel.wearable.platform.timeiq.api.common.contact.ContactInfo;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.common.utils.time.TimeFormatUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ExtendedEventTemplate implements IMappable {
    private BeEventTemplate mBeEventTemplate;
    public final static String BE_EVENT_TEMPLATE_FIELD = "mBeEventTemplate";

    /**
     * This list is null when no reminders were given to the constructor and the list was not set
     * later.
     */
    private ArrayList<AReminderTemplate> mReminderTemplates;
    public final static String REMINDERS_TEMPLATE_FIELD = "mReminderTemplates";

    private boolean mIsRecurrentEvent;
    public final static String IS_RECURRENT_FIELD = "mIsRecurrentEvent";

    private String mTemplateId;
    public final static String TEMPLATE_ID_FIELD = "mTemplateId";

    private String mDescription;
    public final static String DESCRIPTION_FIELD = "mDescription";

    private ArrayList<ContactInfo> mBuddyList;
    public final static String BUDDY_LIST_FIELD = "mBuddyList";

    private String mUiControllerId;
    public final static String UI_CONTROLLER_ID_FIELD = "mUiControllerId";

    public ExtendedEventTemplate() {
    }

    /**
     * The two collections are copied into new ArrayLists, so later changes to the caller's
     * collections do not reach this object, but the elements themselves are shared; a null
     * collection leaves its field null.
     */
    public ExtendedEventTemplate(String description, BeEventTemplate beEventTemplate, Collection<AReminderTemplate> reminderTemplates, Collection<ContactInfo> buddyList, boolean isRecurrentEvent, String templateId, String uiControllerId) {
        this.mBeEventTemplate = beEventTemplate;
        if (reminderTemplates != null) {
            this.mReminderTemplates = new ArrayList<>(reminderTemplates);
        }
        this.mIsRecurrentEvent = isRecurrentEvent;
        this.mTemplateId = templateId;
        this.mDescription = description;
        if (buddyList != null) {
            this.mBuddyList = new ArrayList<>(buddyList);
        }
        mUiControllerId = uiControllerId;
    }

    /**
     * This keeps this object's mTemplateId and shares the other template's be event by reference.
     * The other template's reminders must not be null, because the ArrayList copy constructor
     * throws NullPointerException on null. A null buddy list on the other template leaves this one
     * unchanged.
     */
    public void update(ExtendedEventTemplate extendedEventTemplate) {
        this.mBeEventTemplate = extendedEventTemplate.getBeEvent();
        this.mIsRecurrentEvent = extendedEventTemplate.isRecurrentEvent();
        this.mDescription = extendedEventTemplate.getDescription();
        this.mReminderTemplates = new ArrayList<>(extendedEventTemplate.getReminders());
        if (extendedEventTemplate.getBuddyList() != null) {
            this.mBuddyList = new ArrayList<>(extendedEventTemplate.getBuddyList());
        }
        this.mUiControllerId = extendedEventTemplate.getUiControllerId();
    }

    /**
     * This needs a non-null be event, since it is cloned directly. Reminders are copied through
     * each subclass's clone and contacts through ContactInfo.clone, while null lists stay null.
     */
    public ExtendedEventTemplate clone(String templateId) {
        BeEventTemplate beEventTemplate = mBeEventTemplate.clone();
        ArrayList<AReminderTemplate> reminderTemplates = null;
        if (mReminderTemplates != null) {
            reminderTemplates = new ArrayList<>();
            for (AReminderTemplate reminderIter : mReminderTemplates) {
                reminderTemplates.add(reminderIter.clone());
            }
        }

        ArrayList<ContactInfo> buddyList = null;
        if (mBuddyList != null) {
            buddyList = new ArrayList<>();
            for (ContactInfo buddyIter : mBuddyList) {
                buddyList.add(buddyIter.clone());
            }
        }
        return new ExtendedEventTemplate(mDescription, beEventTemplate, reminderTemplates, buddyList, mIsRecurrentEvent, templateId, mUiControllerId);
    }

    @Override
    public ExtendedEventTemplate clone() {
        // The copy keeps the same template id.
        return clone(mTemplateId);
    }

    public BeEventTemplate getBeEvent() {
        return mBeEventTemplate;
    }

    public Collection<AReminderTemplate> getReminders() {
        return mReminderTemplates;
    }

    public boolean isRecurrentEvent() {
        return mIsRecurrentEvent;
    }

    public String getTemplateId() {
        return mTemplateId;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setBeEventTemplate(BeEventTemplate beEventTemplate) {
        this.mBeEventTemplate = beEventTemplate;
    }

    public void setReminderTemplates(Collection<AReminderTemplate> reminderTemplates) {
        // A null argument throws NullPointerException, unlike setBuddyList, which accepts null.
        this.mReminderTemplates = new ArrayList<>(reminderTemplates);
    }

    public void setIsRecurrentEvent(boolean isRecurrentEvent) {
        this.mIsRecurrentEvent = isRecurrentEvent;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public Collection<ContactInfo> getBuddyList() {
        return mBuddyList;
    }

    public void setBuddyList(Collection<ContactInfo> buddyList) {
        if (buddyList != null) {
            this.mBuddyList = new ArrayList<>(buddyList);
        } else {
            this.mBuddyList = null;
        }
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
            // The be event is read from a nested map; when the key is absent or null, the current
            // be event is kept.
            Map<String, Object> beEventTemplateMap = (Map<String, Object>) stringObjectMap.get(BE_EVENT_TEMPLATE_FIELD);
            if (beEventTemplateMap != null) {
                mBeEventTemplate = new BeEventTemplate();
                mBeEventTemplate.initObjectFromMap(beEventTemplateMap);
            }

            if (stringObjectMap.containsKey(REMINDERS_TEMPLATE_FIELD)) {
                // When the key is present, the reminder list is replaced with an empty list even
                // if the stored value is null.
                mReminderTemplates = new ArrayList<>();
                ArrayList<Map<String, Object>>  reminderTemplates = (ArrayList<Map<String, Object>>) stringObjectMap.get(REMINDERS_TEMPLATE_FIELD);
                if (reminderTemplates != null) {
                    AReminderTemplate reminderTemplate = null;
                    Map<String, Object> reminderMap = null;

                    for (int i = 0; i < reminderTemplates.size(); i++) {
                        reminderMap = reminderTemplates.get(i);
                        // Elements without a type key are skipped. For the others, the type name
                        // chooses the subclass, which then reads the rest of the same map; for
                        // example, "DO_AT_TIME_OF_DAY" creates a DoAtTimeOfDayTemplate.
                        if (reminderMap.containsKey(AReminderTemplate.TYPE_FIELD)) {
                            eExtendedEventReminderType type = eExtendedEventReminderType.valueOf((String) reminderMap.get(AReminderTemplate.TYPE_FIELD));
                            switch (type) {
                                case DO_AT_TIME_OF_DAY:
                                    reminderTemplate = new DoAtTimeOfDayTemplate();
                                    break;
                                case DO_AT_TIME_BEFORE_EVENT:
                                    reminderTemplate = new DoAtTimeBeforeTemplate();
                                    break;
                                case NOTIFY_AT_TIME_OF_DAY:
                                    reminderTemplate = new NotifyAtTimeOfDayTemplate();
                                    break;
                                default:
                                    break;
                            }
                            reminderTemplate.initObjectFromMap(reminderMap);
                            mReminderTemplates.add(reminderTemplate);
                        }

                    }
                }
            }
            // A missing recurrence key resets the flag to false.
            if (stringObjectMap.containsKey(IS_RECURRENT_FIELD)) {
                mIsRecurrentEvent = (boolean) stringObjectMap.get(IS_RECURRENT_FIELD);
            } else {
                mIsRecurrentEvent = false;
            }

            if (stringObjectMap.containsKey(TEMPLATE_ID_FIELD)) {
                mTemplateId = (String) stringObjectMap.get(TEMPLATE_ID_FIELD);
            }

            if (stringObjectMap.containsKey(DESCRIPTION_FIELD)) {
                mDescription = (String) stringObjectMap.get(DESCRIPTION_FIELD);
            }

            if (stringObjectMap.containsKey(BUDDY_LIST_FIELD)) {
                // When the key is present, the buddy list is replaced, and each contact map
                // becomes a new ContactInfo that initialises itself from that map.
                mBuddyList = new ArrayList<>();
                ArrayList<Map<String, Object>> contacts = (ArrayList<Map<String, Object>>) stringObjectMap.get(BUDDY_LIST_FIELD);
                if (contacts != null) {
                    ContactInfo contact;
                    for (int i = 0; i < contacts.size(); i++) {
                        contact = new ContactInfo();
                        contact.initObjectFromMap(contacts.get(i));
                        mBuddyList.add(contact);
                    }
                }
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
        if (mBeEventTemplate != null) {
            objectMap.put(BE_EVENT_TEMPLATE_FIELD, mBeEventTemplate.objectToMap());
        }

        // A null or empty reminder list is left out of the map, so reading it back keeps the
        // current list. A null element leaves a null slot at the same index in the array.
        if (mReminderTemplates != null && (!mReminderTemplates.isEmpty())) {
            Map<String, Object>[] reminderTemplates = new Map[mReminderTemplates.size()];
            AReminderTemplate reminderTemplate;
            for (int i = 0; i < mReminderTemplates.size(); i++) {
                reminderTemplate = mReminderTemplates.get(i);
                if (reminderTemplate != null) {
                    reminderTemplates[i] = reminderTemplate.objectToMap();
                }
            }

            if (reminderTemplates != null) {
                objectMap.put(REMINDERS_TEMPLATE_FIELD, reminderTemplates);
            }
        }

        // The recurrence flag is always written; the template id and description are written only
        // when non-null.
        objectMap.put(IS_RECURRENT_FIELD, mIsRecurrentEvent);

        if (mTemplateId != null) {
            objectMap.put(TEMPLATE_ID_FIELD, mTemplateId);
        }

        if (mDescription != null) {
            objectMap.put(DESCRIPTION_FIELD, mDescription);
        }

        // As with reminders, an empty or null buddy list is omitted, and a null contact leaves a
        // null array slot.
        if (mBuddyList != null && (!mBuddyList.isEmpty())) {
            Map<String, Object>[] contacts = new Map[mBuddyList.size()];
            ContactInfo contact;
            for (int i = 0; i < mBuddyList.size(); i++) {
                contact = mBuddyList.get(i);
                if (contact != null) {
                    contacts[i] = contact.objectToMap();
                }
            }

            objectMap.put(BUDDY_LIST_FIELD, contacts);
        }

        if (mUiControllerId != null) {
            objectMap.put(UI_CONTROLLER_ID_FIELD, mUiControllerId);
        }

        return objectMap;
    }

    public String toPrintBasicInfo() {
        // This needs a non-null be event; a missing location prints as "null".
        return "be: arrival time: " + TimeFormatUtil.timeToStr(mBeEventTemplate.getArrivalTime()) + " Location " + (mBeEventTemplate.getLocation() == null ? "null" : mBeEventTemplate.getLocation().toString()) +
                " description: " + mDescription;
    }

    @Override
    public String toString() {
        // This needs a non-null be event. Each reminder and each contact goes on its own indented
        // line, and a missing buddy list prints as "null".
        String log = "be: " + mBeEventTemplate.toString() + "\nRecurrentEvent: " + mIsRecurrentEvent + " description: " + mDescription + " ui controller id: " + mUiControllerId + "\nreminders:";
        if (mReminderTemplates != null) {
            for (AReminderTemplate reminderTemplate : mReminderTemplates) {
                log += "\n    " + reminderTemplate.toString();
            }
        }
        log += "\nBuddyList: ";
        if (mBuddyList != null) {
            for (ContactInfo contactInfo : mBuddyList) {
                log += "\n    " + contactInfo.toString();
            }
        } else {
            log += "null";
        }
        return log;
    }
}
