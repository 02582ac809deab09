package com.intel.wearable.platform.timeiq.reminders.phoneBasedReminder.callReminder;

import com.intel.wearable.platform.timeiq.reminders.IRemindersStorage;

/**
 * Storage of call reminders.
 */
public interface ICallRemindersStorage extends IRemindersStorage<CallReminderInner> {
}
