/*
 * Drives the EventsEngine on MEMORY daos with BE events: add, read, update and delete, daily
 * recurrence, a time snooze, and the error codes for bad requests. startSdk registers a listener
 * that queues every ON_EVENT_TRIGGERED message in triggered, which only the snooze test reads. The
 * engine applies adds in the background, so tests poll with addAndGet, waitFor or their own
 * deadline loops before they assert. The engine and the queue are static and shared, so each test
 * uses its own subjects and event ids.
 */
package com.intel.wearable.platform.timeiq.platform.java.events;

import com.intel.wearable.platform.timeiq.api.common.auth.TSOUserInfo;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessage;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessageListener;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.MessageType;
import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.events.BeEvent;
import com.intel.wearable.platform.timeiq.api.events.IEvent;
import com.intel.wearable.platform.timeiq.api.events.RecurrenceDetails;
import com.intel.wearable.platform.timeiq.api.events.RecurrenceType;
import com.intel.wearable.platform.timeiq.api.events.TSOEventTriggeredMsg;
import com.intel.wearable.platform.timeiq.api.events.TSOEventType;
import com.intel.wearable.platform.timeiq.api.events.UserActionType;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.events.EventsEngine;
import com.intel.wearable.platform.timeiq.platform.java.init.JavaSdkStart;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static com.intel.wearable.platform.timeiq.platform.java.sensors.ReplaySamples.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** BE events through the EventsEngine facade, on MEMORY daos without a cloud. */
public class EventsEngineTest {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    /**
     * One DAY is 86,400,000 ms, the scale that the snooze-delay limit below is checked against.
     */
    private static final long DAY = 24 * HOUR;
    /**
     * The listener adds to this queue and the snooze test waits on it with a timeout. It is never
     * cleared, so messages for other events stay queued and are skipped when read.
     */
    private static final BlockingQueue<IMessage> triggered = new LinkedBlockingQueue<>();
    private static EventsEngine events;

    @BeforeClass
    public static void startSdk() {
        // The last argument is the listener; it keeps only ON_EVENT_TRIGGERED messages.
        JavaSdkStart.start(new TSOUserInfo("events-user", "Events User"), null, JavaSdkStart.Daos.MEMORY, null, new IMessageListener() {
            @Override
            public void onReceive(IMessage message) {
                if (message.getType() == MessageType.ON_EVENT_TRIGGERED) {
                    triggered.add(message);
                }
            }
        });
        events = new EventsEngine();
    }

    /**
     * Every BE event here starts from the same place; callers add duration, id, recurrence and
     * other settings before build().
     */
    private static BeEvent.BeEventBuilder be(String subject, long arrivalTime) {
        return new BeEvent.BeEventBuilder(new TSOPlace(32.08, 34.78, "Office", "1 Main St"), arrivalTime).subject(subject);
    }

    /** addEvent works on another thread: waits until the event can be read back. */
    private static IEvent addAndGet(BeEvent event) throws InterruptedException {
        // A failed add stops the test here with the engine's message, rather than after the wait.
        Result added = events.addEvent(event);
        assertTrue(added.getMessage(), added.isSuccess());
        long deadline = System.currentTimeMillis() + 10000;
        ResultData<IEvent> got;
        // getEvent runs first in each pass, so got holds the latest try even after the 10-second
        // deadline ends the loop, and the assert below reports that code.
        while (!(got = events.getEvent(event.getId())).isSuccess() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        assertEquals(ResultCode.SUCCESS, got.getResultCode());
        return got.getData();
    }

    /**
     * Collects the ids of the BE events that the engine returns for the given time range,
     * asserting that the query succeeds.
     */
    private static List<String> idsByDates(long from, long to) {
        ResultData<com.intel.wearable.platform.timeiq.api.events.TSOEventsResponse> res = events.getEventsByDates(TSOEventType.BE, from, to);
        assertEquals(ResultCode.SUCCESS, res.getResultCode());
        List<String> ids = new ArrayList<>();
        for (IEvent e : res.getData().getEvents()) {
            ids.add(e.getId());
        }
        return ids;
    }

    @Test
    public void beEventIsAddedReadUpdatedAndDeleted() throws Exception {
        long now = System.currentTimeMillis();
        // Arrives in one hour and lasts 30 minutes.
        final BeEvent event = be("Meet Dana", now + HOUR).duration(30 * MINUTE).build();
        IEvent got = addAndGet(event);
        assertEquals(TSOEventType.BE, got.getEventType());
        assertEquals("Meet Dana", got.getSubject());
        assertEquals(event.getArrivalTime(), got.getArrivalTime());
        assertEquals(30 * MINUTE, got.getDuration());
        assertEquals(event.getLocation().getCoordinate(), got.getLocation().getCoordinate());

        // Within the next six hours: the events manager holds it (the add hands it over there after
        // the event can be read), and it is in its time frame.
        assertTrue("not among the current events", waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Matches by id, because other tests may leave events with the same place.
                for (IEvent e : events.getCurrentEvents(TSOEventType.BE).getData().getEvents()) {
                    if (e.getId().equals(event.getId())) {
                        return true;
                    }
                }
                return false;
            }
        }));
        assertTrue(idsByDates(now, now + 2 * HOUR).contains(event.getId()));
        // An arrival at now+1h lies inside [now, now+2h] and outside [now+3h, now+4h].
        assertTrue(!idsByDates(now + 3 * HOUR, now + 4 * HOUR).contains(event.getId()));

        // The copy builder keeps the id, and the new arrival at now+3h05m falls inside the
        // 3-to-4-hour range checked below.
        BeEvent moved = new BeEvent.BeEventBuilder(event).subject("Meet Dana and Lior").arrivalTime(now + 3 * HOUR + 5 * MINUTE).build();
        assertEquals(ResultCode.SUCCESS, events.updateEvent(moved).getResultCode());
        // Read right away without polling: once the update returns SUCCESS, the change can already
        // be read.
        IEvent updated = events.getEvent(event.getId()).getData();
        assertEquals("Meet Dana and Lior", updated.getSubject());
        assertEquals(moved.getArrivalTime(), updated.getArrivalTime());
        assertTrue(idsByDates(now + 3 * HOUR, now + 4 * HOUR).contains(event.getId()));

        assertEquals(ResultCode.SUCCESS, events.deleteEvent(event.getId()).getResultCode());
        // After the delete, reading, deleting again and updating all give
        // ERROR_EVENT_ID_NOT_FOUND.
        assertEquals(ResultCode.ERROR_EVENT_ID_NOT_FOUND, events.getEvent(event.getId()).getResultCode());
        assertEquals(ResultCode.ERROR_EVENT_ID_NOT_FOUND, events.deleteEvent(event.getId()).getResultCode());
        assertEquals(ResultCode.ERROR_EVENT_ID_NOT_FOUND, events.updateEvent(moved).getResultCode());
        // Checked over a whole day, so the event is gone at any time.
        assertTrue(!idsByDates(now, now + DAY).contains(event.getId()));
    }

    @Test
    public void recurringBeEventWithEndDateMakesOneInstancePerDay() throws Exception {
        long now = System.currentTimeMillis();
        long first = now + 2 * HOUR;
        // The end is first + 2 days + 1 hour, so instances fall at first, first+1d and first+2d.
        // The next one, at first+3d, would come after the end, which makes three.
        RecurrenceDetails daily = new RecurrenceDetails.RecurrenceDetailsBuilder(RecurrenceType.DAILY).endTime(first + 2 * DAY + HOUR).build();
        BeEvent series = be("Gym", first).recurrenceDetails(daily).build();
        assertTrue(events.addEvent(series).isSuccess());

        // The series is stored as instances "<id>#<uuid>", one a day up to the end date.
        long deadline = System.currentTimeMillis() + 10000;
        List<IEvent> instances = new ArrayList<>();
        while (instances.size() < 3 && System.currentTimeMillis() < deadline) {
            // Cleared on each pass so the instances from earlier polls are not counted twice.
            instances.clear();
            for (IEvent e : events.getEventsByDates(TSOEventType.BE, now, now + 5 * DAY).getData().getEvents()) {
                // The id prefix keeps only this series' instances and leaves out other tests'
                // events.
                if (e.getId().startsWith(series.getId() + "#")) {
                    instances.add(e);
                }
            }
            Thread.sleep(50);
        }
        assertEquals(3, instances.size());
        List<Long> times = new ArrayList<>();
        for (IEvent e : instances) {
            times.add(e.getArrivalTime());
            assertEquals("Gym", e.getSubject());
        }
        Collections.sort(times);
        // The earliest instance keeps the series' own arrival time.
        assertEquals(series.getArrivalTime(), (long) times.get(0));
        for (int i = 1; i < times.size(); i++) {
            long gap = times.get(i) - times.get(i - 1);
            assertTrue("not a day apart: " + times, gap >= DAY - HOUR && gap <= DAY + HOUR); // a DST change may fall in between
        }

        // Renaming the whole series renames every instance; then deleting the series removes them all.
        // The add records the series last, after its instances can be read: until then this update fails and changes nothing.
        final BeEvent renamed = new BeEvent.BeEventBuilder((BeEvent) instances.get(0)).subject("Swim").build();
        assertTrue("the series was not renamed", waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The true argument applies the rename to the whole series; the call is retried
                // until the series is recorded.
                return events.updateEvent(renamed, true).getResultCode() == ResultCode.SUCCESS;
            }
        }));
        for (IEvent e : instances) {
            assertEquals("Swim", events.getEvent(e.getId()).getData().getSubject());
        }
        // Deleting through the second instance with true removes all three.
        assertEquals(ResultCode.SUCCESS, events.deleteEvent(instances.get(1).getId(), true).getResultCode());
        for (IEvent e : instances) {
            assertEquals(ResultCode.ERROR_EVENT_ID_NOT_FOUND, events.getEvent(e.getId()).getResultCode());
        }
    }

    @Test
    public void timeSnoozeTriggersTheEventAgain() throws Exception {
        // Arrives two hours ahead, far outside the 15-second wait below.
        BeEvent event = be("Pick up parcel", System.currentTimeMillis() + 2 * HOUR).build();
        addAndGet(event);

        ResultData<java.util.Set<UserActionType>> options = events.getUserActionOptions(event.getId());
        assertEquals(ResultCode.SUCCESS, options.getResultCode());
        // Every UserActionType is offered for a plain BE event.
        assertEquals(EnumSet.allOf(UserActionType.class), options.getData());

        // A delay of 1000 ms.
        assertEquals(ResultCode.SUCCESS, events.chosenUserAction(event.getId(), UserActionType.TIME_SNOOZE, 1000).getResultCode());
        TSOEventTriggeredMsg msg = null;
        long deadline = System.currentTimeMillis() + 15000;
        while (msg == null && System.currentTimeMillis() < deadline) {
            // Polls in one-second slices until a message for this event arrives or 15 seconds
            // pass; messages for other events are dropped.
            IMessage message = triggered.poll(1, TimeUnit.SECONDS);
            if (message != null && event.getId().equals(((TSOEventTriggeredMsg) message.getData()).getEvent().getId())) {
                msg = (TSOEventTriggeredMsg) message.getData();
            }
        }
        assertNotNull("no ON_EVENT_TRIGGERED for the event after the snooze", msg);
        assertEquals("Pick up parcel", msg.getEvent().getSubject());
    }

    @Test
    public void invalidRequestsAreRefusedWithTheirCodes() {
        long later = System.currentTimeMillis() + HOUR;
        // An empty id and a null id get different codes.
        assertEquals(ResultCode.ERROR_EVENT_ID_EMPTY, events.addEvent(be("x", later).id("").build()).getResultCode());
        assertEquals(ResultCode.ERROR_EVENT_ID_NULL, events.addEvent(be("x", later).id(null).build()).getResultCode());
        // An arrival one hour in the past is refused.
        assertEquals(ResultCode.ERROR_EVENT_TIME_IS_IN_THE_PAST, events.addEvent(be("x", System.currentTimeMillis() - HOUR).build()).getResultCode());
        assertEquals(ResultCode.ERROR_EVENT_LOCATION_INVALID, events.addEvent(be("x", later).location(null).build()).getResultCode());
        // A duration of zero is refused.
        assertEquals(ResultCode.ERROR_EVENT_DURATION_INVALID, events.addEvent(be("x", later).duration(0).build()).getResultCode());
        // No write calendar was chosen in this class.
        assertEquals(ResultCode.WRITE_CALENDAR_UNDEFINED, events.addEvent(be("x", later).addToCalendar(true).build()).getResultCode());
        // A weekly rule built without days of the week.
        RecurrenceDetails weeklyWithoutDays = new RecurrenceDetails.RecurrenceDetailsBuilder(RecurrenceType.WEEKLY).endTime(later + DAY).build();
        assertEquals(ResultCode.ERROR_WEEKLY_RECURRENCE_MUST_STATE_THE_DAYS_OF_WEEK,
                events.addEvent(be("x", later).recurrenceDetails(weeklyWithoutDays).build()).getResultCode());

        assertEquals(ResultCode.ERROR_EVENT_ID_NOT_FOUND, events.getEvent("no-such-event").getResultCode());
        assertEquals(ResultCode.ERROR_EVENT_ID_EMPTY, events.deleteEvent("").getResultCode());
        // The start is one millisecond after the end.
        assertEquals(ResultCode.ERROR_START_TIME_BIGGER_THAN_END_TIME, events.getEventsByDates(TSOEventType.BE, later, later - 1).getResultCode());
        assertEquals(ResultCode.ERROR_EVENT_TYPE_LIST_EMPTY, events.getCurrentEvents(new ArrayList<TSOEventType>()).getResultCode());
        // The id was never added, yet the delay and action codes come back, not a not-found code.
        // One DAY plus 1 ms is over the limit, -1 is negative, and a null action is refused.
        assertEquals(ResultCode.ERROR_EVENT_MAX_ALLOWED_DELAY_IS_ONE_DAY, events.chosenUserAction("some-id", UserActionType.TIME_SNOOZE, DAY + 1).getResultCode());
        assertEquals(ResultCode.ERROR_EVENT_USER_ACTION_DELAY_IS_NEGATIVE, events.chosenUserAction("some-id", UserActionType.TIME_SNOOZE, -1).getResultCode());
        assertEquals(ResultCode.ERROR_EVENT_USER_ACTION_IS_NULL, events.chosenUserAction("some-id", null).getResultCode());
    }
}
