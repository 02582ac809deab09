package com.intel.wearable.platform.timeiq.reminders.doReminder;

import com.intel.wearable.platform.timeiq.reminders.IRemindersStorage;

/**
 * Storage of do reminders.
 */
public interface IDoRemindersStorage extends IRemindersStorage<DoReminderInner> {
}
