/*
 * Binds the generic reminders manager to notification-reminder storage and
 * NotificationReminderInner. The no-argument constructor resolves the storage from ClassFactory,
 * and the other takes it from the caller; both are protected, so only this package and subclasses
 * can construct it.
 */
package com.intel.wearable.platform.timeiq.reminders.phoneBasedReminder.notificationReminder;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.reminders.ARemindersManager;

public class NotificationRemindersManager extends ARemindersManager<INotificationRemindersStorage, NotificationReminderInner> implements INotificationRemindersManager {
    protected NotificationRemindersManager() {
        this(ClassFactory.getInstance().resolve(INotificationRemindersStorage.class));
    }

    protected NotificationRemindersManager(INotificationRemindersStorage notificationRemindersStorage) {
        super(notificationRemindersStorage);
    }
}
