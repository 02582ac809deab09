package com.intel.wearable.platform.timeiq.api.events;

/**
 * All possible recurrence types for event: daily, weekly, monthly, yearly
 */
public enum RecurrenceType {
    /**
     * RecurrenceDetails stores these names as strings, so renaming breaks stored maps.
     */
    DAILY,  // repeat every day
    WEEKLY, // repeat every week
    MONTHLY,// repeat every month
    YEARLY  // repeat every year

}
