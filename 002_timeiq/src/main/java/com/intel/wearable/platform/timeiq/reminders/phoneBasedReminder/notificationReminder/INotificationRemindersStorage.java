package com.intel.wearable.platform.timeiq.reminders.phoneBasedReminder.notificationReminder;

import com.intel.wearable.platform.timeiq.reminders.IRemindersStorage;

/**
 * Storage of notification reminders.
 */
public interface INotificationRemindersStorage extends IRemindersStorage<NotificationReminderInner> {
}
