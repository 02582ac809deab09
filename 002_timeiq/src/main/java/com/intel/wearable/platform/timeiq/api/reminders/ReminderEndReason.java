/*
 * Reason passed to IRemindersManager.endReminder when finishing a reminder.
 */
package com.intel.wearable.platform.timeiq.api.reminders;

public enum ReminderEndReason {
    Dismiss,
    Done
}
