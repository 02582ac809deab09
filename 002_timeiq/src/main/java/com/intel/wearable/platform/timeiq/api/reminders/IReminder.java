/*
 * Read-only view of a reminder, implemented by BaseReminder and consumed by IRemindersManager.
 */
package com.intel.wearable.platform.timeiq.api.reminders;

import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;

public interface IReminder {
    ITrigger getTrigger();
    String getId();
    ReminderType getReminderType();
    ReminderStatus getStatus();
    long getTriggeredTime();
    long getAddedTime();
}
