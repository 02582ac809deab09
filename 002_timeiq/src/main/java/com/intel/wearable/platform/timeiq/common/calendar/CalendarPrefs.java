package com.intel.wearable.platform.timeiq.common.calendar;

/**
 * Preference keys; the read selection is stored as a string array, the write selection as a single
 * calendar id.
 */
public final class CalendarPrefs {

    // WHAT TO READ : LIST
    public static final String READ_CALENDARS_LIST = "CalendarPrefs.READ_CALENDARS_LIST";

    // WHAT TO WRITE : ONE CALENDAR
    public static final String WRITE_CALENDAR = "CalendarPrefs.WRITE_CALENDAR";

    // BOOLEAN FOR STARTING READ FROM CALENDAR
    public static final String BOOLEAN_READ_FROM_CALENDAR = "CalendarPrefs.BOOLEAN_READ_FROM_CALENDAR";

}
