/*
 * Shared base for phone reminders that carry a contact, adding ContactInfo on top of the base
 * reminder's id, trigger, type and time utility. The contact joins the base fields in equality,
 * hashing and map conversion. In the map it is kept as its own nested map made by
 * ContactInfo.objectToMap and read back into a fresh ContactInfo.
 */
package com.intel.wearable.platform.timeiq.reminders.phoneBasedReminder;

import com.intel.wearable.platform.timeiq.api.common.contact.ContactInfo;
import com.intel.wearable.platform.timeiq.api.reminders.phoneBasedReminder.BasePhoneReminder;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.reminders.BaseReminderInner;

import java.util.Map;

public abstract class BasePhoneReminderInner extends BaseReminderInner {
    protected ContactInfo m_contactInfo;
    private static final String CONTACT_INFO_FIELD = "m_contactInfo";

    protected BasePhoneReminderInner() {
        super();
    }

    protected BasePhoneReminderInner(BasePhoneReminder phoneBasedReminder, ITSOTimeUtil tsoTimeUtil) {
        // The reminder type is taken from the given reminder, so every subclass can share this
        // constructor whatever its type.
        super(phoneBasedReminder.getId(), phoneBasedReminder.getTrigger(), phoneBasedReminder.getReminderType(), tsoTimeUtil);
        m_contactInfo = phoneBasedReminder.getContactInfo();
    }

    public ContactInfo getContactInfo() {
        return m_contactInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        BasePhoneReminderInner that = (BasePhoneReminderInner) o;

        // Two null contacts count as equal on this field.
        return m_contactInfo != null ? m_contactInfo.equals(that.m_contactInfo) : that.m_contactInfo == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (m_contactInfo != null ? m_contactInfo.hashCode() : 0);
        return result;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> stringObjectMap) {
        if (stringObjectMap == null) {
            return;
        }
        super.initObjectFromMap(stringObjectMap);
        if (stringObjectMap.containsKey(CONTACT_INFO_FIELD)) {
            // A new ContactInfo is made on each read; the value under the key must be a Map such
            // as objectToMap writes, or the cast throws ClassCastException.
            m_contactInfo = new ContactInfo();
            m_contactInfo.initObjectFromMap((Map<String, Object>) stringObjectMap.get(CONTACT_INFO_FIELD));
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> objectMap = super.objectToMap();
        if (m_contactInfo != null) {
            objectMap.put(CONTACT_INFO_FIELD, m_contactInfo.objectToMap());
        }
        return objectMap;
    }
}
