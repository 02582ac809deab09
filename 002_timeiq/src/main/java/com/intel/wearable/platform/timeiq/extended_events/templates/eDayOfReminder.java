/*
 * Day choice stored in NotifyAtTimeOfDayTemplate and serialised by its constant name.
 */
package com.intel.wearable.platform.timeiq.extended_events.templates;

public enum eDayOfReminder {
    SAME_DAY,
    DAY_BEFORE
}
