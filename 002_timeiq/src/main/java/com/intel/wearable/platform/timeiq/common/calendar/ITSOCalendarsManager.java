package com.intel.wearable.platform.timeiq.common.calendar;

import com.intel.wearable.platform.timeiq.api.common.calendar.CalendarDetails;
import com.intel.wearable.platform.timeiq.common.calendar.dataobj.TSOCalendarMeeting;

import java.util.Collection;
import java.util.List;

/**
 * Container for the calendars that are used as input to TSO.
 *
 * getAllAvailableCalendars() - return all calendars that you could use.
 * getReadCalendars() - return all calendars that based on user preference are to be used as input to TSO
 * getWriteCalendar() - a specific user preference of the specific calendar that will be used for "writing" TSO results
 */
public interface ITSOCalendarsManager {

    List<ICalendar> getAllAvailableCalendars();

    void setAllAvailableCalendars(List<ICalendar> calendars);

    /**
     * CalendarDetailsProviderModule passes only calendars taken from getAllAvailableCalendars.
     */
    void setReadCalendars(Collection<ICalendar> calendars);

    Collection<ICalendar> getReadCalendars();

    /**
     * Receives null when the write calendar is cleared.
     */
    void setWriteCalendar(ICalendar calendar);

    ICalendar getWriteCalendar();

    CalendarDetails getCalendarDetails(String calendarId);

    void registerForUpdates(ICalendarListener listener);

    List<TSOCalendarMeeting> getMeetings(long startTimeFrame, long endTimeFrame);

    /**
     * Same as the two-argument form, limited to calendars whose ids are in calendarIdFilters.
     */
    List<TSOCalendarMeeting> getMeetings(List<String> calendarIdFilters, long startTimeFrame, long endTimeFrame);

    TSOCalendarMeeting getMeetingInstanceById(String meetingId);

    /**
     * Looks the meeting up in the given calendar only, rather than across all calendars.
     */
    TSOCalendarMeeting getMeetingInstanceById(String calendarId, String meetingId);

    String addMeeting(TSOCalendarMeeting meeting);

    List<String> addMeetings(List<TSOCalendarMeeting> meeting);

    boolean updateMeeting(TSOCalendarMeeting meeting);

    boolean deleteMeeting(String meetingId);

    List<Boolean> deleteMeetings(List<String> meetingId);
}
