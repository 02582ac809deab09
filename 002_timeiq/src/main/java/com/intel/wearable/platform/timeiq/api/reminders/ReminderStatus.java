/*
 * Reminder states; BaseReminderBuilder defaults to NA until setStatus is called.
 */
package com.intel.wearable.platform.timeiq.api.reminders;

public enum ReminderStatus {
    NA,
    Active,
    Triggered
}
