package com.intel.wearable.platform.timeiq.reminders;

/**
 * Describes the internal status of the reminder.
 */
public enum ReminderStatusInner {

    /**
     * A reminder was just created, still not registered to trigger manager
     */
    New,

    /**
     * Reminder was registered to maintain trigger events
     */
    Registered,

    /**
     * Reminder triggered and passed notification to the user
     */
    Triggered,

    /**
     * Reminder is ended, either by the user or system.
     * 1. System ends a reminder when it is done with the reminder and has reported over all status changes.
     * 2. User can explicitly end a reminder to avoid further handling.
     */
    Ended

}
