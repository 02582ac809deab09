package com.intel.wearable.platform.timeiq.reminders.phoneBasedReminder.callReminder;

import com.intel.wearable.platform.timeiq.reminders.IBaseRemindersManager;

/**
 * Manager for call reminders.
 */
public interface ICallRemindersManager extends IBaseRemindersManager<CallReminderInner> {
}
