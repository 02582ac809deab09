package com.intel.wearable.platform.timeiq.common.calendar;

/**
 * Told the id of a calendar whose meetings changed.
 */
public interface ICalendarListener {
    void onCalendarChange(String calendarId);
}
