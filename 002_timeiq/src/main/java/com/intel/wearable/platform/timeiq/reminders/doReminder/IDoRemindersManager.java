package com.intel.wearable.platform.timeiq.reminders.doReminder;

import com.intel.wearable.platform.timeiq.reminders.IBaseRemindersManager;

/**
 * Manager for do reminders.
 */
public interface IDoRemindersManager extends IBaseRemindersManager<DoReminderInner> {
}
