/*
 * Kind of reminder; its name is part of the builder's default id.
 */
package com.intel.wearable.platform.timeiq.api.reminders;

public enum ReminderType {
    CALL,
    NOTIFY,
    DO
}
