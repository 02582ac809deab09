/*
 * Keeps BE events in a priority queue mirrored to persistence, and hands to the events manager
 * only those whose arrival time is no later than now plus a six-hour time frame. Public add,
 * update and delete calls and sync notifications through onEventUpdate all change the same queue,
 * the client-id mapping, persistence and the events manager, then reschedule one approximate
 * alarm. Each alarm run drops ended events, pushes events that have newly entered the frame, and
 * sets the next alarm for just after the next outside event enters the frame.
 * lastEventInTimeFrameTime records how far pushing has reached, so alarm runs skip events already
 * pushed.
 */
package com.intel.wearable.platform.timeiq.events;

import com.intel.wearable.platform.timeiq.api.events.BeEvent;
import com.intel.wearable.platform.timeiq.api.events.TSOEventType;
import com.intel.wearable.platform.timeiq.common.factory.CommonClassPool;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmListener;
import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmManager;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.events.audit.EventsAudit;
import com.intel.wearable.platform.timeiq.events.audit.TSOEventAuditObj;
import com.intel.wearable.platform.timeiq.events.audit.TSOEventAuditObjectFactory;
import com.intel.wearable.platform.timeiq.events.factory.EventsClassPool;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BeManager implements ITSOAlarmListener, IEventSyncListener {
    /**
     * Durations in milliseconds: one minute is 60,000, six hours is 21,600,000 and a day is
     * 86,400,000, all small enough for the int products.
     */
    private static final long ONE_MINUTE = 1000 * 60;
    private static final long SIX_HOURS = 1000 * 60 * 60 * 6;
    private static final long DAY = 1000 * 60 * 60 * 24;
    private static final String TAG = "EVENTS_BeManager";
    /**
     * The same id is passed to cancelAlarm and setApproximateAlarm, so each reschedule cancels the
     * alarm set by the previous one.
     */
    protected static final String ALARM_ID = "EVENTS_BeManagerAlarmId";


    /**
     * Latest arrival time pushed to the events manager so far. Every assignment is guarded by a
     * "greater than" check, so it never moves backwards; starting at 0 means any event counts as
     * newer on the first alarm run.
     */
    private long lastEventInTimeFrameTime = 0;


    /**
     * Look-ahead window: an event is "in frame" when arrival <= now + timeFrame, which includes
     * events whose arrival is already past.
     */
    private long timeFrame = SIX_HOURS;

    private final EventsManager eventManager;
    private final EventsPersistenceUtil eventsPersistence;
    private final EventsAudit eventsAuditManager;
    private final EventIdManager eventIdManager;
    private final ITSOAlarmManager alarmManager;

    private TSOEventsSync sync;
    private EventsPriorityQueue<TSOBeEvent> beEvents;
    private final ITSOTimeUtil timerUtil;
    private final ITSOLogger logger;


    public BeManager() {
        this(EventsClassPool.getEventsManager(),
                EventsClassPool.getEventsPersistenceUtil(),
                EventsClassPool.getEventsAuditManager(),
                EventsClassPool.getEventIdManager(),
                EventsClassPool.getTSOEventsSync(),
                ClassFactory.getInstance().resolve(ITSOAlarmManager.class),
                ClassFactory.getInstance().resolve(ITSOTimeUtil.class),
                CommonClassPool.getTSOLogger());

    }

    /**
     * The order matters: all fields are set before the sync registration and before onAlarm, which
     * reads the queue, the time util and the alarm manager. Loading persisted events first lets
     * the onAlarm call prune ended ones, push in-frame ones and schedule the first alarm.
     */
    public BeManager(EventsManager eventManager,
                     EventsPersistenceUtil eventsPersistence,
                     EventsAudit eventsAuditManager,
                     EventIdManager eventIdManager,
                     TSOEventsSync eventsSync,
                     ITSOAlarmManager alarmManager,
                     ITSOTimeUtil timerUtil,
                     ITSOLogger logger) {
        this.logger = logger;

        this.eventManager = eventManager;
        this.eventsPersistence = eventsPersistence;
        this.eventsAuditManager = eventsAuditManager;
        this.eventIdManager = eventIdManager;
        this.alarmManager = alarmManager;
        sync = eventsSync;
        this.timerUtil = timerUtil;
        lastEventInTimeFrameTime = 0;

        sync.registerForNotifications(TSOEventType.BE, this);

        beEvents = getPersistentEvents();

        onAlarm(null, null, null);
    }

    /**
     * Rebuilds the in-memory queue from every TSOBeEvent held in persistence.
     */
    private EventsPriorityQueue<TSOBeEvent> getPersistentEvents() {
        EventsPriorityQueue<TSOBeEvent> events = new EventsPriorityQueue<TSOBeEvent>();
        //read data from persistence
        List<TSOBeEvent> persistentEvent = eventsPersistence.getFromPersistence(TSOBeEvent.class);
        events.addAll(persistentEvent);
        return events;
    }


    /**
     * Returns a new list, so callers can change it without touching the queue.
     */
    public List<ITSOEvent> getAllEvents() {
        return new ArrayList<ITSOEvent>(beEvents.getAllEventsSorted());
    }

    public List<TSOBeEvent> getEventsByDates(long startTime, long endTime) {
        return beEvents.getEventsByDates(startTime, endTime);
    }

    /**
     * Wraps the single event in a set so a single add goes through the same audit, alarm and
     * sync-notification path as a batch.
     */
    public boolean addBe(BeEvent beEvent, EventContext eventContext) {
        Set<BeEvent> bes = new HashSet<>();
        bes.add(beEvent);

        return addBes(bes, eventContext);
    }

    /**
     * Each event is checked on its own: a client id that already maps to a queued event is skipped
     * and turns the result to false, while the other events are still added. success is the AND of
     * every id-mapping and push result. The alarm is rescheduled and sync is notified once after
     * the loop, with only the events that were actually added (possibly an empty set).
     */
    public boolean addBes(Set<BeEvent> beEventSet, EventContext eventContext) {
        boolean success = true;
        Set<TSOBeEvent> tsoEvents = new HashSet<>();

        for (BeEvent beEvent : beEventSet) {
            eventsAuditManager.auditMessage("addBe BeManager : " + beEvent.toString());
            String eventId = eventIdManager.getEventIdByClientId(beEvent.getId());
            logger.addToLog(false, TAG, "addBe, beEventId: " + beEvent.getId() + " got eventId: " + eventId);
            if (!beEvents.contains(eventId)) {
                TSOBeEvent tsoBeEvent = new TSOBeEvent.TSOBeEventBuilder(beEvent).build();

                beEvents.add(tsoBeEvent);
                success &= eventIdManager.addClientId(tsoBeEvent.getEventId(), beEvent.getId());

                // Example: at 12:00 with the six-hour frame, an arrival of 17:00 is pushed now,
                // while one at 19:00 is only queued and persisted, and is left for a later alarm
                // run.
                if (beEvent.getArrivalTime() <= timerUtil.getCurrentTimeMillis() + timeFrame) {
                    success &= eventManager.pushChanges(tsoBeEvent, TSOEventChangeType.ADD);
                    // Raises the mark so the next alarm run does not push this event again as ADD.
                    if (lastEventInTimeFrameTime < beEvent.getArrivalTime())
                        lastEventInTimeFrameTime = beEvent.getArrivalTime();
                }

                tsoEvents.add(tsoBeEvent);
                eventsPersistence.addToPersistence(tsoBeEvent);
                TSOEventAuditObj tsoBeEventDataObj = TSOEventAuditObjectFactory.getTSOBeEventAuditObj(beEvent.getId(), tsoBeEvent, TSOEventChangeType.ADD);
                eventsAuditManager.sendAudit(tsoBeEventDataObj);
            } else {
                logger.addToLog(false, TAG, "trying to add an existing event, ignoring");
                success = false;
            }
        }
        // Rescheduling after the adds lets a new event that is earlier than the next scheduled
        // entry into the frame move the alarm forward.
        reScheduleAlarm();
        sync.notifyChange(tsoEvents, TSOEventChangeType.ADD, eventContext);
        eventsAuditManager.auditMessage("addBe success= " + success);
        return success;
    }

    /**
     * Updates the queued event in place, then makes the events manager match the new arrival time.
     * If the manager already holds the event, it gets UPDATE when the event is still in frame and
     * DELETE when it has moved beyond it. If the manager lacks it, it gets ADD only when the event
     * is in frame. An unknown client id changes nothing and returns false.
     */
    public boolean updateBe(BeEvent beEvent, EventContext eventContext) {
        boolean success = true;

        eventsAuditManager.auditMessage("updateBe BeManager: " + beEvent.toString());

        String eventId = eventIdManager.getEventIdByClientId(beEvent.getId());
        logger.addToLog(false, TAG, "updateBe, update beEvent: " + beEvent.getId() + " got eventId: " + eventId);
        if (beEvents.contains(eventId)) {
            final TSOBeEvent tsoBeEvent = beEvents.getEventById(eventId);
            tsoBeEvent.update(beEvent);

            String newClientId = beEvent.getId(); // from the incoming BE event
            String oldClientId = eventIdManager.getClientIdByEventId(eventId);  // from the internal map in the manager
            logger.addToLog(false, TAG, "updateBe, newClientId: " + newClientId + " oldClientId: " + oldClientId);
            // The id mapping is rewritten only when a stored client id exists and differs from the
            // incoming one; an equal id or no stored id leaves it unchanged.
            if (oldClientId != null && !oldClientId.equals(newClientId)) {
                eventIdManager.updateClientId(eventId, oldClientId, newClientId);
            }

            if (eventManager.contains(eventId)) {
                if (beEvent.getArrivalTime() <= timerUtil.getCurrentTimeMillis() + timeFrame) {
                    success &= eventManager.pushChanges(tsoBeEvent, TSOEventChangeType.UPDATE);
                    if (lastEventInTimeFrameTime < beEvent.getArrivalTime())
                        lastEventInTimeFrameTime = beEvent.getArrivalTime();
                } else {
                    success &= eventManager.pushChanges(tsoBeEvent, TSOEventChangeType.DELETE);
                }
            } else {
                if (beEvent.getArrivalTime() <= timerUtil.getCurrentTimeMillis() + timeFrame) {
                    success &= eventManager.pushChanges(tsoBeEvent, TSOEventChangeType.ADD);
                    if (lastEventInTimeFrameTime < beEvent.getArrivalTime())
                        lastEventInTimeFrameTime = beEvent.getArrivalTime();
                }
            }
            // Persistence, sync and audit are updated whatever the events-manager push returned;
            // only the returned success value shows a failed push.
            eventsPersistence.updatePersistence(tsoBeEvent);
            sync.notifyChange(tsoBeEvent, TSOEventChangeType.UPDATE, eventContext);
            TSOEventAuditObj tsoBeEventDataObj = TSOEventAuditObjectFactory.getTSOBeEventAuditObj(beEvent.getId(), tsoBeEvent, TSOEventChangeType.UPDATE);
            eventsAuditManager.sendAudit(tsoBeEventDataObj);

            reScheduleAlarm();
        } else {
            logger.addToLog(false, TAG, "trying to update an non existing event, ignoring");
            success = false;
        }
        eventsAuditManager.auditMessage("updateBe success= " + success);
        return success;
    }

    /**
     * Unlike deleteBe, ids with no mapping or no queued event are skipped silently and do not make
     * the result false. The manager gets DELETE only if it holds the event. Sync is notified once
     * with every removed event before they are removed from persistence.
     */
    public boolean deleteBes(Set<String> beIds, EventContext eventContext) {
        boolean success = true;
        eventsAuditManager.auditMessage("deleteBe BeManager beIds= " + beIds);

        Set<TSOBeEvent> events = new HashSet<>();
        for (String beId : beIds) {
            String eventId = eventIdManager.getEventIdByClientId(beId);
            if (eventId != null && beEvents.contains(eventId)) {
                TSOBeEvent event = beEvents.getEventById(eventId);

                if (eventManager.contains(eventId))
                    success &= eventManager.pushChanges(event, TSOEventChangeType.DELETE);
                beEvents.remove(eventId);
                success &= eventIdManager.deleteClientId(beId);
                events.add(event);
                TSOEventAuditObj tsoBeEventDataObj = TSOEventAuditObjectFactory.getTSOBeEventAuditObj(beId, event, TSOEventChangeType.DELETE);
                eventsAuditManager.sendAudit(tsoBeEventDataObj);
            }
        }

        sync.notifyChange(events, TSOEventChangeType.DELETE, eventContext);

        for (TSOBeEvent event : events) {
            eventsPersistence.removeFromPersistence(event);
        }

        reScheduleAlarm();

        return success;
    }

    /**
     * Single-id delete: the event is taken out of the queue, pulled from the events manager if
     * present, reported to sync, unmapped, removed from persistence and audited. An unknown id
     * returns false.
     */
    public boolean deleteBe(String beId, EventContext eventContext) {
        boolean success = true;

        eventsAuditManager.auditMessage("deleteBe BeManager beId= " + beId);
        String eventId = eventIdManager.getEventIdByClientId(beId);
        if (eventId != null && beEvents.contains(eventId)) {
            TSOBeEvent event = beEvents.getEventById(eventId);
            beEvents.remove(eventId);
            if (eventManager.contains(eventId)) success &= eventManager.pushChanges(event, TSOEventChangeType.DELETE);

            sync.notifyChange(event, TSOEventChangeType.DELETE, eventContext);
            success &= eventIdManager.deleteClientId(beId);
            eventsPersistence.removeFromPersistence(event);
            TSOEventAuditObj tsoBeEventDataObj = TSOEventAuditObjectFactory.getTSOBeEventAuditObj(beId, event, TSOEventChangeType.DELETE);
            eventsAuditManager.sendAudit(tsoBeEventDataObj);

            reScheduleAlarm();
        } else {
            logger.addToLog(false, TAG, "trying to remove an non existing event, ignoring");
            success = false;
        }
        eventsAuditManager.auditMessage("deleteBe success= " + success);
        return success;
    }

    //Function for handling delete event request as part of notification from the events sync
    private boolean deleteEvent(String eventId, EventContext eventContext) {

        if (eventId != null && beEvents.contains(eventId)) {
            TSOBeEvent event = beEvents.getEventById(eventId);
            String beId = eventIdManager.getClientIdByEventId(eventId);
            beEvents.remove(eventId);
            // Confirms the removal by checking the queue again; if the event is still present, the
            // manager, mapping and persistence are left untouched and false is returned.
            if (!beEvents.contains(eventId)) {
                boolean success = true;
                if (eventManager.contains(eventId)) success &= eventManager.pushChanges(event, TSOEventChangeType.DELETE);
                success &= eventIdManager.deleteClientId(beId);
                eventsPersistence.removeFromPersistence(event);
                return success;
            } else {
                logger.addToLog(false, TAG, "Failed to remove BE event");
                return false;
            }
        } else {
            logger.addToLog(false, TAG, "trying to remove an non existing event, ignoring");
            return false;
        }
    }

    //Function for handling update event request as part of notification from the events sync
    private boolean updateEvent(ITSOEvent updatedEvent, EventContext eventContext) {

        TSOBeEvent tsoBeEvent = beEvents.getEventById(updatedEvent.getEventId());

        if (tsoBeEvent != null) {
            if (tsoBeEvent.update(updatedEvent)) {
                boolean success = true;
                // Uses the arrival time after the update, so an event moved beyond the frame is
                // deleted from the manager and one moved into it is added.
                boolean inTimeFrame = tsoBeEvent.getArrivalTime() <= timerUtil.getCurrentTimeMillis() + timeFrame;
                if (eventManager.contains(tsoBeEvent.getEventId())) {
                    success &= eventManager.pushChanges(tsoBeEvent, inTimeFrame ? TSOEventChangeType.UPDATE : TSOEventChangeType.DELETE);
                } else if (inTimeFrame) {
                    success &= eventManager.pushChanges(tsoBeEvent, TSOEventChangeType.ADD);
                }
                // The mark is raised only for in-frame events, so an event moved far ahead cannot
                // stop earlier events from being pushed by later alarm runs.
                if (inTimeFrame && lastEventInTimeFrameTime < tsoBeEvent.getArrivalTime())
                    lastEventInTimeFrameTime = tsoBeEvent.getArrivalTime();
                eventsPersistence.updatePersistence(tsoBeEvent);
                reScheduleAlarm();
                return success;
            } else {
                logger.addToLog(false, TAG, "Failed to update BE event");
                return false;
            }
        } else {
            logger.addToLog(false, TAG, "UPDATE from SYNC on non-existing BE event - ignoring...");
            return false;
        }
    }

    /**
     * invoked when the alarm is triggered.
     * removes ended events, sends events within the time frame to the Events Manager
     * and reschedules the alarm.
     */
    @Override
    public void onAlarm(String action, String id, String data) {
        // The constructor calls this with null arguments, which is harmless because none of them
        // is read. Pruning before the push pass means the push pass looks at the queue only after
        // ended events have been removed.
        logger.addToLog(false, TAG, "be manager alarm was triggerd");

        removeOldEvents();
        updateEventsManager();

        reScheduleAlarm();
    }

    private void reScheduleAlarm() {
        // Cancelling first replaces the pending alarm, so repeated changes do not stack extra
        // alarms under this id.
        alarmManager.cancelAlarm(this, ALARM_ID);
        long delay = calculateNextDelay();
        logger.addToLog(false, TAG, "rescheduling be manager alarms. next alert in: " + delay);
        alarmManager.setApproximateAlarm(this, "SCHEDULED_BE_MANAGER", ALARM_ID, null, delay);
    }

    /**
     * Picks the first event in sorted order whose arrival is at least now + timeFrame (the first
     * one not yet in frame) and returns the delay until one minute after it enters the frame.
     * Example: now 12:00, that event at 20:00: 8h - 6h + 1min = 2h01m, so the alarm fires at
     * 14:01, when 20:00 is 5h59m away and inside the frame. With no such event the default gives
     * DAY + timeFrame - timeFrame + 1 minute = 24h01m.
     */
    private long calculateNextDelay() {
        long delay;
        long now = timerUtil.getCurrentTimeMillis();
        long closestStartTime = now + DAY + timeFrame;

        List<TSOBeEvent> allEvents = beEvents.getAllEventsSorted();
        for (TSOBeEvent event : allEvents) {
            if (event.getArrivalTime() >= now + timeFrame) {
                closestStartTime = event.getArrivalTime();
                break;
            }
        }

        long timeUntilNextEventStarts = closestStartTime - now;

        delay = timeUntilNextEventStarts - timeFrame + ONE_MINUTE;

        return delay;

    }

    /**
     * An event has ended when arrival + duration <= now; for example, arrival 10:00 with a
     * 30-minute duration is removed at 10:30 or later. Ended events are collected during the scan
     * and removed from the queue afterwards, so the queue is not changed while it is being
     * iterated.
     */
    private void removeOldEvents() {
        List<TSOBeEvent> eventsToRemove = new ArrayList<>();
        TSOBeEvent event;
        long now = timerUtil.getCurrentTimeMillis();


        for (ITSOEvent itsoEvent : beEvents.getAllEventsUnsorted()) {
            event = (TSOBeEvent) itsoEvent;

            long eventEndTime = event.getArrivalTime() + event.getDuration();
            if (eventEndTime <= now) {
                eventManager.pushChanges(event, TSOEventChangeType.DELETE);
                eventsToRemove.add(event);
            }
        }
        logger.addToLog(false, TAG, "removing " + eventsToRemove.size() + " events that ended");

        // After leaving the queue, each event also loses its client-id mapping and its persisted
        // copy; return values are ignored here.
        beEvents.removeAll(eventsToRemove);
        for (ITSOEvent itsoEvent : eventsToRemove) {
            event = (TSOBeEvent) itsoEvent;
            eventIdManager.deleteClientId(eventIdManager.getClientIdByEventId(event.getEventId()));
            eventsPersistence.removeFromPersistence(event);
        }
    }

    /**
     * Pushes ADD for in-frame events whose arrival is strictly later than the mark as it stood
     * when the pass began, since the comparison reads the field and not the temporary. Example:
     * mark 13:00 and events in frame at 12:30, 13:00, 14:00 and 15:00: only 14:00 and 15:00 are
     * pushed, and the mark becomes 15:00.
     */
    private void updateEventsManager() {
        int count = 0;

        long now = timerUtil.getCurrentTimeMillis();

        long tempLastEventInTimeFrameTime = lastEventInTimeFrameTime;
        for (ITSOEvent itsoEvent : beEvents.getEventsByDates(now, now + timeFrame)) {
            long eventTime = itsoEvent.getArrivalTime();
            if (eventTime > lastEventInTimeFrameTime) {
                eventManager.pushChanges(itsoEvent, TSOEventChangeType.ADD);
                count++;
                if (tempLastEventInTimeFrameTime < eventTime)
                    tempLastEventInTimeFrameTime = eventTime;
            }

        }
        // The mark becomes the latest arrival pushed in this pass, or stays as it was if nothing
        // new was pushed.
        lastEventInTimeFrameTime = tempLastEventInTimeFrameTime;
        logger.addToLog(false, TAG, "Pushed " + count + " events to EventsManager");
    }

    @Override
    public void onEventUpdate(ITSOEvent event, TSOEventChangeType changeType, EventContext eventContext) {
        switch (changeType) {
            case UPDATE:
                //TODO: add validation that arrived update event is indeed updated BE and contained in manager
                updateEvent(event, eventContext);
                break;
            case DELETE:
                String eventId = event.getEventId();
                deleteEvent(eventId, eventContext);
                break;
            default:
                throw new RuntimeException("unsupported TSOEventChangeType");
        }

    }


    @Override
    public <T extends ITSOEvent> void onEventUpdate(Set<T> events, TSOEventChangeType changeType, EventContext eventContext) {
        throw new UnsupportedOperationException("unsupported TSOEventChangeType");
    }

    /**
     * Returns null when the client id has no mapping; otherwise the result is whatever the queue
     * holds for the mapped event id.
     */
    public TSOBeEvent getEventByClientId(String beEventId) {
        TSOBeEvent tsoBeEvent = null;
        String id = eventIdManager.getEventIdByClientId(beEventId);
        if (id != null) {
            tsoBeEvent = beEvents.getEventById(id);
        }
        return tsoBeEvent;
    }
}
