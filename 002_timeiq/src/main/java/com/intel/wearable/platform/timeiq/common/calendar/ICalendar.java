package com.intel.wearable.platform.timeiq.common.calendar;

import com.intel.wearable.platform.timeiq.api.common.calendar.CalendarDetails;
import com.intel.wearable.platform.timeiq.common.calendar.dataobj.TSOCalendarMeeting;

import java.util.List;

/**
 * Calendar interface
 * <p/>
 * Calendar Id and it's implementation are encapsulated. (e.g. If you initialize an instance of calendar provider X , you should not know if it's implemented by a native Y calendar, or by DB in our cloud)
 */
public interface ICalendar {
    void activate();

    void deActivate();

    boolean isActivated();

    String getCalendarId();

    CalendarDetails getCalendarDetails();

    /**
     * Times use the same long units as the meetings' start and end dates.
     */
    List<TSOCalendarMeeting> getMeetings(long startTimeFrame, long endTimeFrame);

    TSOCalendarMeeting getMeetingInstanceById(String meetingId);

    List<String> getInstancesOfMeeting(String meetingId);

    void registerForUpdates(ICalendarListener listener);

    void unRegisterForUpdates(ICalendarListener listener);

    /**
     * Returns the id the meeting was stored under; failures surface as CalendarOperationException.
     */
    String addMeeting(TSOCalendarMeeting meeting) throws CalendarOperationException;

    List<String> addMeetings(List<TSOCalendarMeeting> meetings) throws CalendarOperationException;

    boolean updateMeeting(TSOCalendarMeeting meeting);

    boolean deleteMeeting(String meetingId);


    /**
     * Returns one success flag per id given.
     */
    List<Boolean> deleteMeetings(List<String> meetingId);
}
