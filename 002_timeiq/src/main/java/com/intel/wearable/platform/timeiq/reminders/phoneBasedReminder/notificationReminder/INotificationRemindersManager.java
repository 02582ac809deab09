package com.intel.wearable.platform.timeiq.reminders.phoneBasedReminder.notificationReminder;

import com.intel.wearable.platform.timeiq.reminders.IBaseRemindersManager;

/**
 * Manager for notification reminders.
 */
public interface INotificationRemindersManager extends IBaseRemindersManager<NotificationReminderInner> {
}
