/*
 * Starts the SDK once for the class against a CloudServerStub with MEMORY daos, queues every
 * ON_EVENT_TRIGGERED message the listener sees, and places the user with one fused replay sample.
 * The calendar test writes two meetings into the in-memory calendar and polls the EventsEngine
 * until the stub's resolver has been called for both, then checks that one event got a resolved
 * location and the other none. The TTL test adds two BeEvents back to back and drains the queue
 * until each has a triggered message, then checks the route data the stub computed. Both tests
 * share the SDK, the stub, the queue and the position.
 */
package com.intel.wearable.platform.timeiq.platform.java.cloud;

import com.intel.wearable.platform.timeiq.api.common.auth.TSOUserInfo;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessage;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessageListener;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.MessageType;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.events.BeEvent;
import com.intel.wearable.platform.timeiq.api.events.IEvent;
import com.intel.wearable.platform.timeiq.api.events.TSOEventTriggeredMsg;
import com.intel.wearable.platform.timeiq.api.events.TSOEventType;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.route.RouteSegment;
import com.intel.wearable.platform.timeiq.api.route.SegmentType;
import com.intel.wearable.platform.timeiq.api.route.TtlRouteData;
import com.intel.wearable.platform.timeiq.common.calendar.CalendarDetailsProvider;
import com.intel.wearable.platform.timeiq.common.calendar.ICalendar;
import com.intel.wearable.platform.timeiq.common.calendar.ITSOCalendarsManager;
import com.intel.wearable.platform.timeiq.common.calendar.dataobj.TSOCalendarMeeting;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.events.EventsEngine;
import com.intel.wearable.platform.timeiq.platform.java.init.JavaSdkStart;
import com.intel.wearable.platform.timeiq.stubs.CloudServerStub;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static com.intel.wearable.platform.timeiq.platform.java.sensors.ReplaySamples.fused;
import static com.intel.wearable.platform.timeiq.platform.java.sensors.ReplaySamples.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Events that need the cloud server stand-in: calendar meetings resolved to a place, and TTL alerts
 * routed from the user's position, which comes from a FUSED sample pushed through the replay
 * sensors the start installs. MEMORY daos.
 */
public class CloudEventsTest {

    /**
     * Milliseconds; the long literal keeps 60 * 1000L and the products built from it in long
     * arithmetic.
     */
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    /**
     * Static because the listener is registered once in startSdk; it is filled from the SDK's side
     * and drained by the TTL test with timed polls, so it needs a thread-safe unbounded queue.
     */
    private static final BlockingQueue<IMessage> triggered = new LinkedBlockingQueue<>();
    /**
     * Kept for its call counters and for stopping it after all tests.
     */
    private static CloudServerStub stub;
    private static EventsEngine events;

    @BeforeClass
    public static void startSdk() throws Exception {
        // Port 0 lets the stub take a free port; getHost then yields the URL passed as cloudHost,
        // which makes the start bind the cloud implementations.
        stub = CloudServerStub.start(0);
        JavaSdkStart.start(new TSOUserInfo("cloud-events-user", "Cloud Events User"), null, JavaSdkStart.Daos.MEMORY, stub.getHost(),
                new IMessageListener() {
                    @Override
                    public void onReceive(IMessage message) {
                        // Only triggered-event messages are queued, so other message types cannot
                        // fill the queue or be mistaken for alerts.
                        if (message.getType() == MessageType.ON_EVENT_TRIGGERED) {
                            triggered.add(message);
                        }
                    }
                });
        // The facade only works once JavaSdkStart.start has run, hence it is built after the
        // start.
        events = new EventsEngine();
        // The user stands on Harbor Street, near the stand-in's places.
        long now = System.currentTimeMillis();
        // Sent after the start because the replay sensors exist only then; this position is where
        // the TTL routes start from.
        send(fused(now, 40.733, -73.999, 10f, 0f));
    }

    @AfterClass
    public static void stopStub() {
        stub.stop();
    }

    /**
     * Looks in a window of one minute either side of start and returns the first CALENDAR event
     * with that subject, or null when the engine has not produced it yet, which the polling loop
     * relies on.
     */
    private static IEvent calendarEvent(String subject, long start) {
        for (IEvent event : events.getEventsByDates(TSOEventType.CALENDAR, start - MINUTE, start + MINUTE).getData().getEvents()) {
            if (subject.equals(event.getSubject())) {
                return event;
            }
        }
        return null;
    }

    /**
     * One-hour meeting; the location field is the free text the resolver is asked to turn into a
     * place.
     */
    private static TSOCalendarMeeting meeting(String subject, String locationField, long start) {
        TSOCalendarMeeting meeting = new TSOCalendarMeeting();
        meeting.setSubject(subject);
        meeting.setLocationField(locationField);
        meeting.setStartDate(start);
        meeting.setEndDate(start + HOUR);
        meeting.setOrganizerEmail("organizer@calendar.example");
        return meeting;
    }

    @Test
    public void meetingAtAKnownPlaceBecomesAnEventAtThatPlace() throws Exception {
        // JavaSdkStart only offers the calendar; reading from it must be chosen here before
        // meetings are added.
        assertTrue(new CalendarDetailsProvider().setReadCalendars(Collections.singletonList(JavaSdkStart.CALENDAR_ID)).isSuccess());
        ICalendar calendar = null;
        // Picks the JavaCalendar instance the start registered, by its id.
        for (ICalendar c : ClassFactory.getInstance().resolve(ITSOCalendarsManager.class).getAllAvailableCalendars()) {
            if (JavaSdkStart.CALENDAR_ID.equals(c.getCalendarId())) {
                calendar = c;
            }
        }
        assertNotNull(calendar);
        long start = System.currentTimeMillis() + 2 * HOUR;
        // Rounds down to a whole minute, e.g. 10:17:42.500 becomes 10:17:00.000, so the arrival
        // time can be compared to it exactly.
        start -= start % MINUTE;
        // "Blue Door" names two places: only plausible answers, which leave a meeting unresolved.
        calendar.addMeeting(meeting("Book club", "Blue Door", start));
        calendar.addMeeting(meeting("Checkup", "Riverside Clinic", start));

        IEvent checkup = null;
        long deadline = System.currentTimeMillis() + 15000;
        // Waits until Checkup exists with a location and the resolver has had at least two calls,
        // one per meeting, or 15 s pass; the call count makes sure Book club was processed too
        // before its empty location is asserted.
        while ((checkup == null || checkup.getLocation() == null || stub.getCallCount("resolver") < 2) && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            checkup = calendarEvent("Checkup", start);
        }
        // Separate messages tell whether the event was missing or only its location.
        assertNotNull("the meeting is no CALENDAR event", checkup);
        assertNotNull("the meeting's location was not resolved", checkup.getLocation());
        assertEquals("7 Quay Road", checkup.getLocation().getAddress());
        // Coordinates are compared within 1e-6 degrees.
        assertEquals(40.71004, checkup.getLocation().getCoordinate().getLatitude(), 1e-6);
        assertEquals(-74.01502, checkup.getLocation().getCoordinate().getLongitude(), 1e-6);
        // The event's arrival time is the meeting's start.
        assertEquals(start, checkup.getArrivalTime());

        assertTrue("the second meeting was not sent to the resolver", stub.getCallCount("resolver") >= 2);
        IEvent bookClub = calendarEvent("Book club", start);
        assertNotNull(bookClub);
        // Only plausible answers came back for Book club, so the event stays without a location.
        assertNull(bookClub.getLocation());
    }

    @Test
    public void ttlAlertsOfBeEventsAddedBackToBackCarryTheirCloudRoutes() throws Exception {
        // 20 km north: 20 min by car, plus 5 to reach the car and 5 to park; leaving is due now.
        TSOPlace office = new TSOPlace(40.913, -73.999, "Far Office", "9 North Rd");
        // Arrival in 31 min against a 30 min route leaves 1 min until leaving, inside the 10 min
        // reminder window, so the alert is due at once.
        BeEvent event = new BeEvent.BeEventBuilder(office, System.currentTimeMillis() + 31 * MINUTE)
                .subject("Board meeting").reminderTimeBeforeTTL(10 * MINUTE).build();
        // 1 km south: 12 min on foot; added with no pause, so both alerts are made in the same second.
        TSOPlace museum = new TSOPlace(40.724, -73.999, "Museum", "1 South St");
        // Arrival in 21 min against about 12 min on foot leaves 9 min until leaving, also inside
        // the 10 min window.
        BeEvent tour = new BeEvent.BeEventBuilder(museum, System.currentTimeMillis() + 21 * MINUTE)
                .subject("Museum tour").reminderTimeBeforeTTL(10 * MINUTE).build();
        // Counted before adding, so the later comparison sees only calls these additions caused.
        int ttlCalls = stub.getCallCount("TTLService");
        assertEquals(ResultCode.SUCCESS, events.addEvent(event).getResultCode());
        assertEquals(ResultCode.SUCCESS, events.addEvent(tour).getResultCode());

        // Keyed by event id: repeated messages for one event overwrite each other, and the loop
        // ends once two different events have been seen.
        Map<String, TSOEventTriggeredMsg> msgs = new HashMap<>();
        long deadline = System.currentTimeMillis() + 30000;
        while (msgs.size() < 2 && System.currentTimeMillis() < deadline) {
            // A 1 s poll lets the loop recheck the 30 s deadline while waiting.
            IMessage message = triggered.poll(1, TimeUnit.SECONDS);
            if (message != null) {
                // Safe to cast because the listener queues only ON_EVENT_TRIGGERED messages.
                TSOEventTriggeredMsg data = (TSOEventTriggeredMsg) message.getData();
                msgs.put(data.getEvent().getId(), data);
            }
        }
        TSOEventTriggeredMsg msg = msgs.get(event.getId());
        assertNotNull("no ON_EVENT_TRIGGERED for the car event within 30 s", msg);
        assertTrue("route data of type " + msg.getRouteData(), msg.getRouteData() instanceof TtlRouteData);
        TtlRouteData route = (TtlRouteData) msg.getRouteData();
        assertEquals(MotType.CAR, route.getMainMotType());
        assertEquals(office.getCoordinate(), route.getRouteDestination());
        // 30 min is 20 of driving plus 5 to reach the car and 5 to park.
        assertEquals(30 * MINUTE, route.getRouteDuration());
        RouteSegment travel = null;
        // The last Travel segment is kept if there were several.
        for (RouteSegment segment : route.getRouteSegments()) {
            if (segment.getSegmentType() == SegmentType.Travel) {
                travel = segment;
            }
        }
        assertNotNull(travel);
        assertEquals(20, (int) travel.getRouteInfo().getTravelTimeMinutes());
        // A new TTLService call shows the route was computed by the cloud.
        assertTrue(stub.getCallCount("TTLService") > ttlCalls);

        TSOEventTriggeredMsg tourMsg = msgs.get(tour.getId());
        assertNotNull("no ON_EVENT_TRIGGERED for the walk event within 30 s", tourMsg);
        assertTrue("route data of type " + tourMsg.getRouteData(), tourMsg.getRouteData() instanceof TtlRouteData);
        // About 1 km is within walking range, so the main mode is WALK.
        assertEquals(MotType.WALK, ((TtlRouteData) tourMsg.getRouteData()).getMainMotType());
        assertEquals(museum.getCoordinate(), ((TtlRouteData) tourMsg.getRouteData()).getRouteDestination());
    }
}
