/*
 * Notification reminder held as a trigger, a contact and a message text, extending the phone
 * reminder base with the message. The message joins the inherited fields in equality, hashing and
 * map conversion under its own key. createReminder rebuilds a public NotificationReminder from the
 * trigger, contact and message, copying base data onto the builder first.
 */
package com.intel.wearable.platform.timeiq.reminders.phoneBasedReminder.notificationReminder;

import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderBuildException;
import com.intel.wearable.platform.timeiq.api.reminders.phoneBasedReminder.notificationReminder.NotificationReminder;
import com.intel.wearable.platform.timeiq.api.reminders.phoneBasedReminder.notificationReminder.NotificationReminder.NotificationReminderBuilder;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.reminders.phoneBasedReminder.BasePhoneReminderInner;

import java.util.Map;

public class NotificationReminderInner extends BasePhoneReminderInner {
    private String m_message;
    /**
     * Map key for the message; objectToMap and initObjectFromMap must use the same string.
     */
    private static final String MESSAGE_FIELD = "m_message";

    public NotificationReminderInner() {
        super();
    }

    public NotificationReminderInner(NotificationReminder notificationReminder) {
        this(notificationReminder, ClassFactory.getInstance().resolve(ITSOTimeUtil.class));
    }

    public NotificationReminderInner(NotificationReminder notificationReminder, ITSOTimeUtil tsoTimeUtil) {
        super(notificationReminder, tsoTimeUtil);
        // Copies the message from the public reminder after the base constructor has set id,
        // trigger, type and contact.
        m_message = notificationReminder.getNotificationMessage();
    }

    public String getNotificationMessage() {
        return m_message;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        NotificationReminderInner that = (NotificationReminderInner) o;

        // Two null messages count as equal on this field.
        return m_message != null ? m_message.equals(that.m_message) : that.m_message == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // E.g. a base hash of 5 with a null message gives 31*5+0 = 155.
        result = 31 * result + (m_message != null ? m_message.hashCode() : 0);
        return result;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> stringObjectMap) {
        if (stringObjectMap == null) {
            return;
        }
        super.initObjectFromMap(stringObjectMap);
        // Unlike the contact, the message is read without a containsKey check, so a map lacking
        // the key sets the message to null.
        m_message = (String) stringObjectMap.get(MESSAGE_FIELD);
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> objectMap = super.objectToMap();
        // A null message is left out of the map, which reads back as null through the line above.
        if (m_message != null) {
            objectMap.put(MESSAGE_FIELD, m_message);
        }
        return objectMap;
    }

    @Override
    public IReminder createReminder() {
        NotificationReminderBuilder builder = new NotificationReminderBuilder(this.getTrigger(), this.getContactInfo(), this.getNotificationMessage());
        this.setBaseData(builder);
        NotificationReminder notificationReminder=null;
        try {
            // On ReminderBuildException the stack trace is printed and null is returned.
            notificationReminder = builder.build();
        } catch (ReminderBuildException e) {
            e.printStackTrace();
        }
        return notificationReminder;
    }
}
