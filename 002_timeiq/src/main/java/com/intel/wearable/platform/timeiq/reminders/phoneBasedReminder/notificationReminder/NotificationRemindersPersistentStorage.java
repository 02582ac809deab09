package com.intel.wearable.platform.timeiq.reminders.phoneBasedReminder.notificationReminder;

import com.intel.wearable.platform.timeiq.reminders.ABaseRemindersPersistentStorage;

/**
 * Hold the notification reminders, in persistent layer implementation.
 */
public class NotificationRemindersPersistentStorage extends ABaseRemindersPersistentStorage<NotificationReminderInner> implements INotificationRemindersStorage {

    /**
     * The record class this storage reads and writes.
     */
    @Override
    public Class<NotificationReminderInner> getReminderClass() {
        return NotificationReminderInner.class;
    }
}
