/*
 * Tracks which calendars are read from and which single calendar is written to, activating each
 * calendar and registering this manager for its updates when it takes a role, and deactivating and
 * unregistering it when it leaves one. Meeting queries consult only the read calendars. Add,
 * update and delete go to the write calendar, and when none is set they log and return null, an
 * empty list or false. Change notices from registered calendars are passed to upper-layer
 * listeners on a fixed thread pool. Calendar details are looked up in a separate list of available
 * calendars that is set from outside.
 */
package com.intel.wearable.platform.timeiq.common.calendar;

import com.intel.wearable.platform.timeiq.api.common.calendar.CalendarDetails;
import com.intel.wearable.platform.timeiq.common.calendar.dataobj.TSOCalendarMeeting;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TSOCalendarsManager implements ITSOCalendarsManager, ICalendarListener {

    /**
     * Used only by getCalendarDetails; the setter replaces the list reference rather than merging
     * into it.
     */
    private List<ICalendar> allAvailableCalendars = new ArrayList<ICalendar>();
    /**
     * Keyed by getCalendarId(); its keys decide which calendar ids the meeting queries accept, and
     * setReadCalendars swaps in a new map rather than editing this one.
     */
    private Map<String, ICalendar> readCalendars = new HashMap<String, ICalendar>();
    /**
     * May be null, in which case every write operation logs and reports failure.
     */
    private ICalendar writeCalendar;
    private static final String TAG = "TSOCalendarsManager";
    private final ITSOLogger m_logger;
    private static final int DEFAULT_THREAD_POOL_SIZE = 5;
    /**
     * Fixed pool of DEFAULT_THREAD_POOL_SIZE threads, used only to deliver listener notifications
     * off the caller's thread.
     */
    private ExecutorService executorService;

    private MeetingComparator comparator = new MeetingComparator();

    private List<ICalendarListener> listeners = new ArrayList<ICalendarListener>();

    public TSOCalendarsManager() {
        // Resolves the logger through the shared ClassFactory instance.
        this(ClassFactory.getInstance());
    }

    public TSOCalendarsManager(ClassFactory classFactory) {
        this(classFactory.resolve(ITSOLogger.class));
    }

    public TSOCalendarsManager(ITSOLogger logger) {
        m_logger = logger;
        this.comparator = new MeetingComparator();
        this.listeners = new ArrayList<ICalendarListener>();
        executorService = Executors.newFixedThreadPool(DEFAULT_THREAD_POOL_SIZE);
    }

    @Override
    public List<ICalendar> getAllAvailableCalendars() {
        return allAvailableCalendars;
    }

    @Override
    public void setAllAvailableCalendars(List<ICalendar> allAvailableCalendars) {
        this.allAvailableCalendars = allAvailableCalendars;
    }

    /**
     * Diffs the new set against the old map by calendar id. For example, going from {A,B} to
     * {B,C}: C is new, so it is activated and registered; B is already read, so its state is left
     * alone; A is left over, so it is deactivated and unregistered. The result is {B,C}.
     */
    @Override
    public void setReadCalendars(Collection<ICalendar> calendars) {
        Map<String, ICalendar> finalReadCalendarsMap = new HashMap<String, ICalendar>();
        // Starts as a copy of the old map and loses every id that is kept, so whatever remains
        // after the loop is exactly the calendars being dropped.
        Map<String, ICalendar> removedReadCalendars = new HashMap<String, ICalendar>(readCalendars);

        for (ICalendar calendar : calendars) {
            // Checked against the old map, which stays unchanged until the final assignment.
            if (!readCalendars.containsKey(calendar.getCalendarId())) {
                calendar.activate();
                calendar.registerForUpdates(this);
            } else {
                // no need to switch activation state.
                // remove from the removed readCalendars map.
                removedReadCalendars.remove(calendar.getCalendarId());
            }
            finalReadCalendarsMap.put(calendar.getCalendarId(), calendar);
        }

        // deactivate calendars that are no longer read.
        for (ICalendar c : removedReadCalendars.values()) {
            c.deActivate();
            c.unRegisterForUpdates(this);
        }

        // set the final read calendar.
        readCalendars = finalReadCalendarsMap;
    }

    @Override
    public Collection<ICalendar> getReadCalendars() {
        // Returns a view of the current map, so a later setReadCalendars call leaves an earlier
        // view pointing at the replaced map.
        return readCalendars.values();
    }

    @Override
    public void setWriteCalendar(ICalendar calendar) {
        // Keep Previous calendar if not equal need to deactivate
        if (writeCalendar != null && !writeCalendar.equals(calendar)) {
            writeCalendar.deActivate();
            writeCalendar.unRegisterForUpdates(this);
        }
        // NEW calendar if not equal need to activate
        if (calendar != null && !calendar.equals(writeCalendar)) {
            calendar.activate();
            calendar.registerForUpdates(this);
        }
        writeCalendar = calendar;
    }

    @Override
    public ICalendar getWriteCalendar() {
        return writeCalendar;
    }

    @Override
    public CalendarDetails getCalendarDetails(String calendarId) {
        // Linear search over all available calendars, not just the read ones; returns null when no
        // id matches.
        for (ICalendar calendar : allAvailableCalendars) {
            if (calendar.getCalendarId().equals(calendarId)) {
                return calendar.getCalendarDetails();
            }
        }

        return null;
    }

    @Override
    public List<TSOCalendarMeeting> getMeetings(long startTimeFrame, long endTimeFrame) {
        List<TSOCalendarMeeting> results = new ArrayList<TSOCalendarMeeting>();

        List<String> calendarIds = new ArrayList<String>();
        for (String calendarId : readCalendars.keySet()) {
            calendarIds.add(calendarId);
        }

        List<TSOCalendarMeeting> localResults = getMeetings(calendarIds, startTimeFrame, endTimeFrame);
        results.addAll(localResults);
        Collections.sort(results, comparator);

        return results;
    }

    @Override
    public List<TSOCalendarMeeting> getMeetings(List<String> calendarIds, long startTimeFrame, long endTimeFrame) {
        List<TSOCalendarMeeting> results = new ArrayList<TSOCalendarMeeting>();

        // A null or empty id list yields an empty list without touching any calendar.
        if ((calendarIds == null) || calendarIds.isEmpty()) {
            return results;
        }

        for (String calendarId : calendarIds) {
            ICalendar calendar = readCalendars.get(calendarId);
            if (calendar != null) {
                List<TSOCalendarMeeting> meetings = calendar.getMeetings(startTimeFrame, endTimeFrame);
                results.addAll(meetings);

            } else {
                // Unknown ids are logged and skipped, so the other ids still contribute meetings.
                m_logger.addToLog(true, TAG, "Trying to get meetings from an unknown calendar id: " + calendarId);
            }
        }
        return results;

    }

    @Override
    public TSOCalendarMeeting getMeetingInstanceById(String meetingId) {
        TSOCalendarMeeting meetingById;
        // Walks the read calendars in HashMap order and returns the first hit, so if a meeting id
        // exists in several calendars, which one is found is unspecified.
        for (ICalendar calendar : readCalendars.values()) {
            meetingById = getMeetingInstanceById(calendar.getCalendarId(), meetingId);
            if (meetingById != null)
                return meetingById;
        }

        return null;
    }

    @Override
    public TSOCalendarMeeting getMeetingInstanceById(String calendarId, String meetingId) {
        ICalendar calendar = readCalendars.get(calendarId);
        TSOCalendarMeeting meetingById;

        if (calendar != null) {
            meetingById = calendar.getMeetingInstanceById(meetingId);
            return meetingById;
        } else {
            // An id that is not currently read is logged and yields null, even if the calendar
            // exists among the available ones.
            m_logger.addToLog(true, TAG, "Trying to get meeting instance from a non existing calendarId: " + calendarId);
            return null;
        }
    }

    @Override
    public void registerForUpdates(ICalendarListener listener) {
        // No duplicate check: a listener added twice is notified twice per change.
        listeners.add(listener);
    }

    @Override
    public String addMeeting(TSOCalendarMeeting meeting) {
        // Returns the id reported by the write calendar. It returns null when no write calendar is
        // set or when CalendarOperationException is caught and logged.
        if (writeCalendar != null) {
            try {
                return writeCalendar.addMeeting(meeting);
            } catch (CalendarOperationException e) {
                m_logger.addToLog(true, TAG, "Exception while adding meeting to calendar", e);
            }
        } else {
            m_logger.addToLog(true, TAG, "Trying to add meeting but no writable calendar was defined");
        }
        return null;
    }

    @Override
    public List<String> addMeetings(List<TSOCalendarMeeting> meetings) {
        if (writeCalendar != null) {
            try {
                // On a caught exception or with no write calendar, falls through to an empty list
                // rather than null.
                return writeCalendar.addMeetings(meetings);
            } catch (CalendarOperationException e) {
                m_logger.addToLog(true, TAG, "Exception while adding meetings to calendar", e);
            }
        } else {
            m_logger.addToLog(true, TAG, "Trying to add meetings but no writable calendar was defined");
        }
        return new ArrayList<String>();
    }

    @Override
    public boolean updateMeeting(TSOCalendarMeeting meeting) {
        if (writeCalendar != null) {
            // Returns false when no write calendar is set; otherwise returns whatever the calendar
            // reports.
            return writeCalendar.updateMeeting(meeting);
        } else {
            m_logger.addToLog(true, TAG, "Trying to update meeting but no writable calendar was defined");
        }
        return false;
    }

    @Override
    public boolean deleteMeeting(String meetingId) {
        if (writeCalendar != null) {
            return writeCalendar.deleteMeeting(meetingId);
        } else {
            m_logger.addToLog(true, TAG, "Trying to delete meeting but no writable calendar was defined");
        }
        return false;
    }

    @Override
    public List<Boolean> deleteMeetings(List<String> meetingsId) {
        if (writeCalendar != null) {
            return writeCalendar.deleteMeetings(meetingsId);
        } else {
            m_logger.addToLog(true, TAG, "Trying to delete meetings but no writable calendar was defined");
        }

        // Builds one FALSE per requested id so results line up with the input by index. For
        // example, 3 ids give [false,false,false]. Arrays.asList gives a fixed-size list.
        List<Boolean> result = Arrays.asList(new Boolean[meetingsId.size()]);
        Collections.fill(result, Boolean.FALSE);

        return result;
    }

    /**
     * Notifies the upper layer listeners about updates in the calendars,
     * each on the executor service.
     */
    @Override
    public void onCalendarChange(final String calendarID) {
        // Each listener gets its own task, so listeners may run concurrently and in any order, and
        // this method returns before any of them runs.
        if (!listeners.isEmpty()) {
            for (final ICalendarListener listener : listeners) {
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        listener.onCalendarChange(calendarID);
                    }
                });
            }
        }
    }

    /**
     * Orders meetings by ascending start date; equal starts compare as 0, and Collections.sort
     * then keeps their existing relative order.
     */
    private class MeetingComparator implements Comparator<TSOCalendarMeeting> {
        @Override
        public int compare(TSOCalendarMeeting o1, TSOCalendarMeeting o2) {

            // Example: starts 100 and 250 give diff -150, so the result is -1 and the meeting
            // starting at 100 sorts first.
            long diff = o1.getStartDate() - o2.getStartDate();
            if (diff < 0) {
                return -1;
            }
            if (diff > 0) {
                return 1;
            }
            return 0;
        }
    }
}
