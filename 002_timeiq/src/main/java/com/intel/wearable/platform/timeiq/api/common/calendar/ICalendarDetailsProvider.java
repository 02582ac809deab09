package com.intel.wearable.platform.timeiq.api.common.calendar;

import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;

import java.util.List;

/**
 * Exposes the phone's calendars and the user's choice among them: one write calendar that receives
 * new events, and any number of read calendars that events are taken from. Setters take calendar
 * ids, while getters return full CalendarDetails wrapped in ResultData.
 */
public interface ICalendarDetailsProvider {

    /**
     * <p>Get a list of all the available Calendars on the current phone (those calendars from the account and others
     * synced to the phone)</p>
     *
     * @return a list of available calendars on the phone
     */
    ResultData<List<CalendarDetails>> getAvailableCalendars();


    /**
     * <p>Get the calendar selected by the user for writing.
     * This is the calendar in which all new calendar events will be added.</p>
     *
     * @return the WriteCalendar selected by the user
     */
    ResultData<CalendarDetails> getWriteCalendar();

    /**
     * <p> Set the writeCalendar in the settings</p>
     *
     * @param calendarId the id of the calendar to write to
     *
     * @return the result of setting the writeCalendar
     */
    Result setWriteCalendar(String calendarId);


    /**
     * <p>Get the calendars that the user checked for reading.
     * These are the calendars from which we will get all the calendar events</p>
     *
     * @return the Read Calendars selected by the user
     */
    ResultData<List<CalendarDetails>> getReadCalendars();


    /**
     * <p> Set the Read Calendars in the settings</p>
     *
     * @param calendars the list of calendar ids that would be set as the new read calendars
     *
     * @return the result of setting the read calendars
     */
    Result setReadCalendars(List<String> calendars);
}
