/*
 * Starts the Java SDK on MEMORY daos, finds the calendar with id JavaSdkStart.CALENDAR_ID among
 * the calendars manager's calendars, and checks how calendar choices, meetings and events meet.
 * The three static fields are set once in startSdk and shared by every test. Changes that the SDK
 * carries out in the background are polled with waitFor rather than read at once. One test ends by
 * clearing both the read and the write choices, and JUnit sets no test order, so the other tests
 * call chooseJavaCalendar first.
 */
package com.intel.wearable.platform.timeiq.platform.java.events;

import com.intel.wearable.platform.timeiq.api.common.auth.TSOUserInfo;
import com.intel.wearable.platform.timeiq.api.common.calendar.CalendarDetails;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.events.BeEvent;
import com.intel.wearable.platform.timeiq.api.events.CalendarEvent;
import com.intel.wearable.platform.timeiq.api.events.IEvent;
import com.intel.wearable.platform.timeiq.api.events.TSOEventType;
import com.intel.wearable.platform.timeiq.api.events.TSOEventsResponse;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.common.calendar.CalendarDetailsProvider;
import com.intel.wearable.platform.timeiq.common.calendar.ICalendar;
import com.intel.wearable.platform.timeiq.common.calendar.ITSOCalendarsManager;
import com.intel.wearable.platform.timeiq.common.calendar.dataobj.TSOCalendarMeeting;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.events.EventsEngine;
import com.intel.wearable.platform.timeiq.platform.java.init.JavaSdkStart;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static com.intel.wearable.platform.timeiq.platform.java.sensors.ReplaySamples.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The in-memory calendar the start hands to the calendars manager: choosing read and write
 * calendars, meetings read as CALENDAR events, BE events written as meetings. MEMORY daos, no cloud.
 */
public class CalendarEventsTest {

    /**
     * In milliseconds: MINUTE is 60,000 and HOUR below is 3,600,000.
     */
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static CalendarDetailsProvider calendars;
    private static EventsEngine events;
    /**
     * Found by id in startSdk; the assert there fails the class if no calendar matches, so tests
     * use it without a null check.
     */
    private static ICalendar javaCalendar;

    @BeforeClass
    public static void startSdk() {
        JavaSdkStart.start(new TSOUserInfo("calendar-user", "Calendar User"), null, JavaSdkStart.Daos.MEMORY, null, null);
        calendars = new CalendarDetailsProvider();
        events = new EventsEngine();
        // If two calendars shared the id, the last one would be kept.
        for (ICalendar calendar : ClassFactory.getInstance().resolve(ITSOCalendarsManager.class).getAllAvailableCalendars()) {
            if (JavaSdkStart.CALENDAR_ID.equals(calendar.getCalendarId())) {
                javaCalendar = calendar;
            }
        }
        assertNotNull("the start hands no calendar with id " + JavaSdkStart.CALENDAR_ID, javaCalendar);
    }

    /**
     * Points both the read choice and the write choice at the one calendar, asserting that each
     * call succeeds.
     */
    private static void chooseJavaCalendar() {
        assertTrue(calendars.setReadCalendars(Collections.singletonList(JavaSdkStart.CALENDAR_ID)).isSuccess());
        assertTrue(calendars.setWriteCalendar(JavaSdkStart.CALENDAR_ID).isSuccess());
    }

    /** A whole minute some hours ahead, as event arrival times are cut to the minute. */
    private static long wholeMinuteIn(long delay) {
        // For example, a t of 10:37:12.345 loses its 12,345 ms remainder and becomes 10:37:00.000.
        long t = System.currentTimeMillis() + delay;
        return t - t % MINUTE;
    }

    /**
     * Asks for CALENDAR events from now to 24 hours ahead and returns the first one with the
     * subject, or null. A null list uses the overload without ids, and a list queries those
     * calendars. Each test uses its own subject, so tests do not pick up each other's meetings.
     */
    private static CalendarEvent calendarEventWithSubject(String subject, List<String> calendarIds) {
        long now = System.currentTimeMillis();
        ResultData<TSOEventsResponse> res = calendarIds == null
                ? events.getEventsByDates(TSOEventType.CALENDAR, now, now + 24 * HOUR)
                : events.getEventsByDates(calendarIds, TSOEventType.CALENDAR, now, now + 24 * HOUR);
        assertEquals(ResultCode.SUCCESS, res.getResultCode());
        for (IEvent event : res.getData().getEvents()) {
            if (subject.equals(event.getSubject())) {
                // The cast relies on every event returned for the CALENDAR type being a
                // CalendarEvent.
                return (CalendarEvent) event;
            }
        }
        return null;
    }

    /**
     * Reads the calendar directly rather than through the events engine, so it shows what was
     * actually written to the calendar in the next 24 hours.
     */
    private static TSOCalendarMeeting meetingWithSubject(String subject) {
        long now = System.currentTimeMillis();
        for (TSOCalendarMeeting meeting : javaCalendar.getMeetings(now, now + 24 * HOUR)) {
            if (subject.equals(meeting.getSubject())) {
                return meeting;
            }
        }
        return null;
    }

    @Test
    public void readAndWriteCalendarChoicesAreStored() {
        ResultData<List<CalendarDetails>> available = calendars.getAvailableCalendars();
        assertEquals(ResultCode.SUCCESS, available.getResultCode());
        // The start hands over exactly one calendar.
        assertEquals(1, available.getData().size());
        assertEquals(JavaSdkStart.CALENDAR_ID, available.getData().get(0).getCalendarId());

        assertEquals(ResultCode.SUCCESS, calendars.setWriteCalendar(JavaSdkStart.CALENDAR_ID).getResultCode());
        assertEquals(JavaSdkStart.CALENDAR_ID, calendars.getWriteCalendar().getData().getCalendarId());
        assertEquals(ResultCode.SUCCESS, calendars.setReadCalendars(Collections.singletonList(JavaSdkStart.CALENDAR_ID)).getResultCode());
        // The read choice equals the available list because that list holds only this calendar.
        assertEquals(available.getData(), calendars.getReadCalendars().getData());

        // Unknown ids are refused and leave the choices as they were.
        assertEquals(ResultCode.UNKNOWN_CALENDAR_ID, calendars.setWriteCalendar("no-such-calendar").getResultCode());
        assertEquals(JavaSdkStart.CALENDAR_ID, calendars.getWriteCalendar().getData().getCalendarId());
        assertEquals(ResultCode.UNKNOWN_CALENDAR_ID,
                calendars.setReadCalendars(Arrays.asList(JavaSdkStart.CALENDAR_ID, "no-such-calendar")).getResultCode());
        assertEquals(available.getData(), calendars.getReadCalendars().getData());

        // Clearing both.
        assertEquals(ResultCode.SUCCESS, calendars.setWriteCalendar("").getResultCode());
        assertEquals(ResultCode.WRITE_CALENDAR_UNDEFINED, calendars.getWriteCalendar().getResultCode());
        // An empty list clears the read choice the way the empty id cleared the write choice.
        assertEquals(ResultCode.SUCCESS, calendars.setReadCalendars(Collections.<String>emptyList()).getResultCode());
        assertEquals(ResultCode.READ_CALENDARS_UNDEFINED, calendars.getReadCalendars().getResultCode());
    }

    @Test
    public void meetingAddedToTheCalendarShowsUpAmongTheEvents() throws Exception {
        chooseJavaCalendar();
        // Cut to a whole minute so that the arrival-time check below can compare exactly.
        final long start = wholeMinuteIn(2 * HOUR);
        TSOCalendarMeeting meeting = new TSOCalendarMeeting();
        meeting.setSubject("Design review");
        meeting.setLocationField("Room 4, 10 Harbour Rd");
        meeting.setStartDate(start);
        meeting.setEndDate(start + HOUR);
        meeting.setOrganizerEmail("someone.else@calendar.example");
        // The returned id is kept for deleting the meeting later.
        final String meetingId = javaCalendar.addMeeting(meeting);

        CalendarEvent event = calendarEventWithSubject("Design review", null);
        assertNotNull("the meeting is not among the CALENDAR events by dates", event);
        assertEquals(start, event.getArrivalTime());
        // The duration is the end minus the start, here one HOUR.
        assertEquals(HOUR, event.getDuration());
        assertEquals("Room 4, 10 Harbour Rd", event.getLocationField());
        assertEquals(JavaSdkStart.CALENDAR_ID, event.getCalendarId());
        assertFalse(event.isFromBe());
        assertNull("resolved without a cloud", event.getLocation());
        assertNotNull(calendarEventWithSubject("Design review", Collections.singletonList(JavaSdkStart.CALENDAR_ID)));
        // An unknown calendar id and a null id list each get their own error code rather than an
        // empty result.
        assertEquals(ResultCode.ERROR_EVENT_CALENDAR_ID_NOT_FOUND,
                events.getEventsByDates(Collections.singletonList("no-such-calendar"), TSOEventType.CALENDAR, start - HOUR, start + HOUR).getResultCode());
        ResultData<TSOEventsResponse> noIds = events.getEventsByDates(null, TSOEventType.CALENDAR, start - HOUR, start + HOUR);
        assertEquals(ResultCode.ERROR_EVENT_CALENDAR_IDS_NULL, noIds.getResultCode());
        assertNull("an error carries no events response", noIds.getData());

        // The calendar's change notice reaches the calendar events manager, which then knows the
        // meeting as an event under one id, and drops it when the meeting is deleted.
        assertTrue("the calendar change never reached the events", waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Relies on the meeting still being listed, as it was found above. getEvent
                // succeeds only once the change notice has reached the events manager.
                CalendarEvent e = calendarEventWithSubject("Design review", null);
                return events.getEvent(e.getId()).isSuccess();
            }
        }));
        // The id is read again, after the wait, for the checks that follow.
        final String eventId = calendarEventWithSubject("Design review", null).getId();
        assertEquals(TSOEventType.CALENDAR, events.getEvent(eventId).getData().getEventType());
        assertTrue(javaCalendar.deleteMeeting(meetingId));
        assertTrue("the deleted meeting is still an event", waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return events.getEvent(eventId).getResultCode() == ResultCode.ERROR_EVENT_ID_NOT_FOUND;
            }
        }));
        // After the delete, the date query no longer lists it either.
        assertNull(calendarEventWithSubject("Design review", null));
    }

    @Test
    public void beEventAddedToTheCalendarIsWrittenToTheWriteCalendar() throws Exception {
        chooseJavaCalendar();
        // Three hours ahead, clear of the meeting in the other test.
        long arrival = wholeMinuteIn(3 * HOUR);
        BeEvent be = new BeEvent.BeEventBuilder(new TSOPlace(32.08, 34.78, "Clinic", "5 Oak Ave"), arrival)
                .subject("Dentist").duration(45 * MINUTE).addToCalendar(true).build();
        assertEquals(ResultCode.SUCCESS, events.addEvent(be).getResultCode());

        assertTrue("no meeting written to the write calendar", waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return meetingWithSubject("Dentist") != null;
            }
        }));
        TSOCalendarMeeting meeting = meetingWithSubject("Dentist");
        assertEquals(JavaSdkStart.CALENDAR_ID, meeting.getCalendarId());
        assertEquals(arrival, meeting.getStartDate());
        // For an arrival at 13:00, the meeting ends at 13:45.
        assertEquals(arrival + 45 * MINUTE, meeting.getEndDate());
        // The location field is the place's address, not its name "Clinic".
        assertEquals("5 Oak Ave", meeting.getLocationField());
        // The meeting is written before its BE origin and place are cached (same sync step).
        assertTrue("the meeting is not read back as a BE's", waitFor(new Callable<Boolean>() {
            public Boolean call() {
                CalendarEvent e = calendarEventWithSubject("Dentist", null);
                return e != null && e.isFromBe();
            }
        }));
        CalendarEvent asCalendarEvent = calendarEventWithSubject("Dentist", null);
        // Unlike a meeting added directly, whose location stays null, this one carries the
        // coordinate of the BE place.
        assertEquals(be.getLocation().getCoordinate(), asCalendarEvent.getLocation().getCoordinate());

        // Deleting the BE event takes its meeting out of the calendar.
        assertEquals(ResultCode.SUCCESS, events.deleteEvent(be.getId()).getResultCode());
        // Polls the calendar itself until the meeting is gone.
        assertTrue("the meeting stayed in the calendar", waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return meetingWithSubject("Dentist") == null;
            }
        }));
    }
}
