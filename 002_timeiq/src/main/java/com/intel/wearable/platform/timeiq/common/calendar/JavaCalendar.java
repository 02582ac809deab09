/*
 * In-memory ICalendar that keeps meetings in a HashMap keyed by meeting ID and, after each add,
 * update or delete, calls every registered listener with this calendar's ID. The activation flag
 * is only stored and reported; no other method checks it. Time-window queries scan all stored
 * meetings and sort the matches by start time.
 */
package com.intel.wearable.platform.timeiq.common.calendar;

import com.intel.wearable.platform.timeiq.api.common.calendar.CalendarDetails;
import com.intel.wearable.platform.timeiq.common.calendar.dataobj.TSOCalendarMeeting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class JavaCalendar implements ICalendar {
    private String calendarId;
    private boolean active;
    private CalendarDetails details;
    /**
     * A set, so registering the same listener twice still gives one notification per change.
     */
    Set<ICalendarListener> listeners= new HashSet<>();
    /**
     * Holds the meeting objects passed in, not copies, so later changes to a caller's meeting
     * object show up here.
     */
    Map<String,TSOCalendarMeeting> calendarData = new HashMap<>();

    public JavaCalendar(String calendarId){
        this.calendarId = calendarId;
        details = new CalendarDetails(calendarId,"sample.user@calendar.example","sample.user@calendar.example","com.intel.java.calendar");
    }

    @Override
    public void activate() {
        active = true;
    }

    @Override
    public void deActivate() {
        active = false;
    }

    @Override
    public CalendarDetails getCalendarDetails() {

        return details;
    }

    @Override
    public boolean isActivated() {
        return active;
    }

    @Override
    public String getCalendarId() {
        return calendarId;
    }

    @Override
    public List<TSOCalendarMeeting> getMeetings(long startTimeFrame, long endTimeFrame) {
        List<TSOCalendarMeeting> meetingsInTimeFrame = new ArrayList<>();
        for (TSOCalendarMeeting meeting : calendarData.values()) {
            // A meeting matches if it starts strictly inside the window, or starts at or before
            // the window start and ends after it. With window 100 to 200: a meeting 50 to 150
            // matches by the second test, one starting at 120 by the first, and one starting at
            // 200 by neither.
            if((meeting.getStartDate()>startTimeFrame && meeting.getStartDate()<endTimeFrame) ||
               (meeting.getStartDate()<=startTimeFrame && meeting.getEndDate()>startTimeFrame )){
                meetingsInTimeFrame.add(meeting);
            }
        }

        Collections.sort(meetingsInTimeFrame, new MeetingComparator());
        return meetingsInTimeFrame;
    }

    private class MeetingComparator implements Comparator<TSOCalendarMeeting>{
        @Override
        public int compare(TSOCalendarMeeting o1,TSOCalendarMeeting o2){
            // Ascending start time; equal starts compare as 0, so the stable sort keeps their
            // HashMap iteration order.
            long diff = o1.getStartDate() - o2.getStartDate();
            if (diff<0) return -1;
            if (diff>0) return 1;
            return 0;

        }
    }
    @Override
    public TSOCalendarMeeting getMeetingInstanceById(String meetingId) {
        return calendarData.get(meetingId);
    }

    @Override
    public List<String> getInstancesOfMeeting(String meetingId) {

        List<String> resultList = new ArrayList<>();

        return resultList;
    }

    @Override
    public void registerForUpdates(ICalendarListener listener) {
        listeners.add(listener);
    }

    @Override
    public void unRegisterForUpdates(ICalendarListener listener) {
        listeners.remove(listener);
    }

    @Override
    public String addMeeting(TSOCalendarMeeting meeting) {
        // A missing ID is filled with a random UUID and written back into the meeting; an existing
        // ID replaces any meeting already stored under it.
        String newId = meeting.getMeetingId();
        if (newId == null) {
            newId = UUID.randomUUID().toString();
            meeting.setMeetingId(newId);
        }
        meeting.setCalendarId(getCalendarId());
        calendarData.put(newId, meeting);
        notifyListeners();
        return newId;
    }

    @Override
    public List<String> addMeetings(List<TSOCalendarMeeting> meetings) {
        List<String> returnList = new ArrayList<>();
        for (TSOCalendarMeeting meeting : meetings) {
            String newId = meeting.getMeetingId();
            if (newId == null) {
                newId = UUID.randomUUID().toString();
                meeting.setMeetingId(newId);
            }
            meeting.setCalendarId(getCalendarId());
            calendarData.put(newId, meeting);
            returnList.add(newId);
        }
        // Listeners are notified once for the whole batch, even when the list is empty.
        notifyListeners();
        return returnList;
    }

    @Override
    public boolean updateMeeting(TSOCalendarMeeting meeting) {
        // Inserts when the ID is absent, and returns true in every case.
        calendarData.put(meeting.getMeetingId(), meeting);
        notifyListeners();
        return true;
    }

    @Override
    public boolean deleteMeeting(String meetingId) {
        TSOCalendarMeeting remove = calendarData.remove(meetingId);
        // Listeners are notified even when nothing was removed; the return value tells whether a
        // meeting existed.
        notifyListeners();
        return remove != null;
    }

    @Override
    public List<Boolean> deleteMeetings(List<String> meetingIds) {
        // One flag per requested ID, in input order, true only when that ID was stored.
        List<Boolean> success = new ArrayList<>();
        for (String meetingId : meetingIds) {
            TSOCalendarMeeting remove = calendarData.remove(meetingId);
            success.add(remove != null);
        }
        notifyListeners();
        return success;
    }

    /**
     * Clears meetings and listeners without notifying anyone.
     */
    public void reset() {
        calendarData.clear();
        listeners.clear();
    }

    private void notifyListeners() {
        for (ICalendarListener listener : listeners) {
            listener.onCalendarChange(calendarId);
        }
    }
}
