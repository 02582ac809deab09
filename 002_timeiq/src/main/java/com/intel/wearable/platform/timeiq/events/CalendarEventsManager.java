/*
 * Mirrors calendar events in both directions: events arriving from sync are written to the
 * calendar as meetings, and meetings read from the calendar become TSOCalendarEvent objects. These
 * events are held in an in-memory priority queue and pushed to the events manager once their start
 * falls inside the insert window. Scheduled alarms drive the flow: one moves upcoming events into
 * the events manager and re-times itself around the next start, another periodically fetches the
 * coming window of meetings, and per-event alarms retry failed location resolution with backoff.
 * Calendar-change callbacks diff the calendar against memory, keeping meeting maps, persisted
 * per-meeting caches and EventIdManager links in step. Calendar changes and alarms take the write
 * side of one read/write lock, sync callbacks take the read side, and the private helpers expect
 * that lock to be held already.
 */
package com.intel.wearable.platform.timeiq.events;

import com.intel.wearable.platform.timeiq.api.common.calendar.CalendarDetails;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.calendar.AttendeeMeetingData;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.events.BaseEvent;
import com.intel.wearable.platform.timeiq.api.events.TSOEventType;
import com.intel.wearable.platform.timeiq.api.places.TSOPlaceBuilder;
import com.intel.wearable.platform.timeiq.api.places.datatypes.GeographicData;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.resolver.ResolvedLocation;
import com.intel.wearable.platform.timeiq.api.resolver.ResolvedLocationsResponse;
import com.intel.wearable.platform.timeiq.common.calendar.ICalendar;
import com.intel.wearable.platform.timeiq.common.calendar.ICalendarListener;
import com.intel.wearable.platform.timeiq.common.calendar.ITSOCalendarsManager;
import com.intel.wearable.platform.timeiq.common.calendar.dataobj.MeetingAttendee;
import com.intel.wearable.platform.timeiq.common.calendar.dataobj.TSOCalendarMeeting;
import com.intel.wearable.platform.timeiq.common.factory.CommonClassPool;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.messagehandler.IInternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.messagehandler.InnerMessageType;
import com.intel.wearable.platform.timeiq.common.messagehandler.MessageImpl;
import com.intel.wearable.platform.timeiq.common.preferences.ISdkDefaultPrefs;
import com.intel.wearable.platform.timeiq.common.protocol.datatypes.location.TSOPosition;
import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmListener;
import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmManager;
import com.intel.wearable.platform.timeiq.common.utils.retry.IBackoffAlgorithm;
import com.intel.wearable.platform.timeiq.common.utils.retry.TruncatedExponentialBackoffAlgorithmHelper;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.dbobjects.places.ManualPlaceSource;
import com.intel.wearable.platform.timeiq.events.audit.EventsAudit;
import com.intel.wearable.platform.timeiq.events.audit.TSOEventAuditObj;
import com.intel.wearable.platform.timeiq.events.audit.TSOEventAuditObjectFactory;
import com.intel.wearable.platform.timeiq.events.factory.EventsClassPool;
import com.intel.wearable.platform.timeiq.places.datatypes.AddPlaceMsg;
import com.intel.wearable.platform.timeiq.places.locationprovider.ILocationProvider;
import com.intel.wearable.platform.timeiq.resolver.IResolverModule;
import com.intel.wearable.platform.timeiq.resolver.factory.ResolverClassPool;
import com.intel.wearable.platform.timeiq.userstate.IUserStateManagerModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Keeps calendar events in sync between the calendar, the events sync and the events manager.
 * Events coming from sync are written to the calendar; meetings read from the calendar are added to the events manager
 * when they enter the insert time frame.
 * An alarm periodically fetches meetings between the later of the last fetched meeting end time and the current time,
 * and current time plus the fetch window period.
 */
public class CalendarEventsManager implements ICalendarListener, IEventSyncListener, ITSOAlarmListener {

    private static final String TAG = "EVENTS_CalendarEventsManager";

    // time windows
    protected static final long SIX_HOURS = 6 * 60 * 60 * 1000;
    /**
     * Durations in milliseconds: SIX_HOURS is 21,600,000, ONE_DAY is 86,400,000 and WEEK is
     * 604,800,000; the constructor uses them as the default insert window, fetch sample rate and
     * fetch window respectively.
     */
    protected static final long ONE_DAY = 24 * 60 * 60 * 1000;
    protected static final long WEEK = 7 * ONE_DAY;

    // Alarm IDs
    private static final String SCHEDULED_CALENDAR_EVENT_ALERT = "SCHEDULED_CALENDAR_EVENT_ALERT";
    /**
     * Each alarm action string is paired with an id that the alarm manager uses to cancel or
     * replace that alarm; re-resolve alarms append the event id to their id, so every event has
     * its own retry alarm.
     */
    private static final String SCHEDULED_CALENDAR_EVENT_ALERT_ID = "SCHEDULED_CALENDAR_EVENT_ALERT_ID";
    private static final String SCHEDULED_CALENDAR_FETCH_EVENTS_ALERT = "SCHEDULED_CALENDAR_FETCH_EVENTS_ALERT";
    private static final String SCHEDULED_CALENDAR_FETCH_EVENTS_ALERT_ID = "SCHEDULED_CALENDAR_FETCH_EVENTS_ALERT_ID";
    private static final String RE_RESOLVE_ATTEMPT_ALERT = "RE_RESOLVE_ATTEMPT_ALERT";
    private static final String RE_RESOLVE_ATTEMPT_ALERT_ID = "RE_RESOLVE_ATTEMPT_ALERT_ID";

    /**
     * Preference keys read once in the constructor: whether meetings are read back from the
     * calendar, and the location accuracy and maximum age passed to the location provider before
     * resolving a meeting location.
     */
    private static final String READ_FROM_CALENDAR_KEY = "CalendarPrefs.BOOLEAN_READ_FROM_CALENDAR";
    private static final String LOW_LOCATION_ACCURACY_KEY = "UserStateProviderPrefs.DOUBLE_LOW_LOCATION_ACCURACY_OF_ONE_KILOMETER_FOR_RESOLVER";
    private static final String HIGH_LOCATION_MAX_AGE_KEY="UserStateProviderPrefs.LONG_HIGH_LOCATION_MAX_AGE_OF_THREE_DAYS_FOR_RESOLVER";

    /**
     * Bounds for the per-event truncated exponential backoff used between re-resolve attempts: the
     * first retry waits 5 minutes (300,000 ms) and later retries grow but never exceed 1 hour
     * (3,600,000 ms).
     */
    private static final long RE_RESOLVE_BASE_TIME_WAIT = 5 * 60 * 1000;//5 minutes
    private static final long RE_RESOLVE_MAX_TIME_WAIT = 60 * 60 * 1000; //1 hour
    private static final long ONE_MINUTE = 60 * 1000;

    /**
     * Window widths in milliseconds: events are pushed to the events manager when their start is
     * within eventsManagerInsertTimeFrame, events and meetings are kept only while their end is
     * within calendarFetchTimeFrame, and the fetch alarm repeats every calendarFetchSampleRate.
     */
    protected long eventsManagerInsertTimeFrame;
    protected long calendarFetchTimeFrame;
    protected long calendarFetchSampleRate;
    /**
     * Latest arrival time already pushed to the events manager; the insert alarm queries from just
     * after this value, so events at or before it are not offered again. Guarded by timeFrameLock.
     */
    private long lastEventSentInTimeFrameTime = 0;
    /**
     * Latest end time of any meeting added from the calendar; the fetch alarm starts its next
     * query at the later of this and the current time, so meetings already covered are not fetched
     * again.
     */
    private long lastMeetingFetchedInTimeFrameTime = 0;
    /**
     * True when the read-from-calendar preference is off: sync events are then only written to the
     * calendar, nothing is read back, calendar updates are not subscribed to and no alarms are
     * started.
     */
    private boolean onlyWriteMode;
    /**
     * Set to the current time on every insert-window pass of onAlarm.
     */
    private long lastEventsManagerInsertSampleTime = 0;
    /**
     * Calendar-change handling and alarms take the write lock while sync callbacks take the read
     * lock, so sync updates may overlap each other but never a calendar diff or an alarm pass.
     */
    ReadWriteLock syncCalendarChangeLock = new ReentrantReadWriteLock();
    /**
     * Guards updates to lastEventSentInTimeFrameTime, which is advanced from both the add and the
     * update paths.
     */
    private Object timeFrameLock = new Object();

    private final double lowLocationAccuracy;
    private final long highLocationMaxAge;
    private final EventsManager eventManager;
    private final ITSOCalendarsManager calendarsManager;
    private final EventsAudit eventsAudit;
    private final EventIdManager eventIdManager;
    private final EventsPersistenceUtil persistenceUtil;
    private final IResolverModule resolver;
    private final IUserStateManagerModule userStateManager;
    private final ITSOAlarmManager alarmManager;
    private final ITSOTimeUtil timerUtil;
    private final ITSOLogger logger;
    private final IInternalMessageEngine internalMsgHandler;
    private final ILocationProvider locationProvider;

    /**
     * Event id to its backoff state; an entry is created on the first failed resolve, advanced on
     * each further failure and removed on the first successful resolve.
     */
    private ConcurrentMap<String, IBackoffAlgorithm> failedResolveEventsToAttemptDelay;

    /**
     * Meeting id to the last known meeting data for meetings tracked in memory; its keys decide
     * whether a fetched meeting is new.
     */
    protected ConcurrentMap<String, TSOCalendarMeeting> meetingIdToMeeting;
    /**
     * Meeting id to cached resolution data (resolved place and whether the event came from sync);
     * every change here is mirrored into persistence so it survives restarts.
     */
    protected ConcurrentMap<String, TSOCalendarEventCache> meetingIdToCache;

    /**
     * In-memory events within the fetch window, keyed by event id; the alarms, calendar diffs and
     * sync updates all read and modify this queue.
     */
    private EventsPriorityQueue<TSOCalendarEvent> calendarEvents;

    /**
     * Default wiring: pulls every collaborator from the events, resolver and common class pools or
     * the ClassFactory and delegates to the full constructor.
     */
    public CalendarEventsManager() {
        this(EventsClassPool.getEventsManager(), EventsClassPool.getEventIdManager(),
                EventsClassPool.getEventsAuditManager(), EventsClassPool.getEventsPersistenceUtil(),
                EventsClassPool.getTSOEventsSync(), ResolverClassPool.getResolver(),
                ClassFactory.getInstance().resolve(ITSOCalendarsManager.class),
                ClassFactory.getInstance().resolve(ISdkDefaultPrefs.class),
                ClassFactory.getInstance().resolve(IUserStateManagerModule.class),
                ClassFactory.getInstance().resolve(ITSOAlarmManager.class),
                ClassFactory.getInstance().resolve(ITSOTimeUtil.class),
                CommonClassPool.getTSOLogger(),
                ClassFactory.getInstance().resolve(IInternalMessageEngine.class),
                ClassFactory.getInstance().resolve(ILocationProvider.class));
    }

    public CalendarEventsManager(EventsManager eventManager, EventIdManager eventIdManager,
            EventsAudit eventsAudit,
            EventsPersistenceUtil persistenceUtil,
            TSOEventsSync sync, IResolverModule resolver, ITSOCalendarsManager calendarsManager, ISdkDefaultPrefs userPref,
            IUserStateManagerModule userStateManager, ITSOAlarmManager alarmManager, ITSOTimeUtil timerUtil, ITSOLogger logger,
            IInternalMessageEngine internalMsgHandler, ILocationProvider locationProvider) {

        this.eventManager = eventManager;
        this.eventIdManager = eventIdManager;
        this.eventsAudit = eventsAudit;
        this.persistenceUtil = persistenceUtil;
        this.calendarsManager = calendarsManager;
        this.resolver = resolver;
        this.userStateManager = userStateManager;
        this.alarmManager = alarmManager;
        this.timerUtil = timerUtil;
        this.logger = logger;
        this.internalMsgHandler = internalMsgHandler;
        this.locationProvider= locationProvider;

        lastEventSentInTimeFrameTime = 0;
        eventsManagerInsertTimeFrame = SIX_HOURS;
        calendarFetchTimeFrame = WEEK;
        calendarFetchSampleRate = ONE_DAY;

        // The preference stores whether to read from the calendar, so write-only mode is its
        // negation; the two location values feed every resolver call.
        onlyWriteMode = !userPref.getBoolean(READ_FROM_CALENDAR_KEY);
        lowLocationAccuracy= userPref.getDouble(LOW_LOCATION_ACCURACY_KEY);
        highLocationMaxAge= userPref.getLong(HIGH_LOCATION_MAX_AGE_KEY);

        // Registers for sync notifications of CALENDAR events, which arrive through the two
        // onEventUpdate overloads.
        sync.registerForNotifications(TSOEventType.CALENDAR, this);

        failedResolveEventsToAttemptDelay = new ConcurrentHashMap<>();

        calendarEvents = new EventsPriorityQueue<>();

        meetingIdToMeeting = new ConcurrentHashMap<>();
        meetingIdToCache = new ConcurrentHashMap<>();

        // The persisted caches are loaded before any alarm runs, because the alarm passes below
        // read meetingIdToCache to reuse resolved places and from-sync flags.
        List<TSOCalendarEventCache> cacheList = persistenceUtil.getFromPersistence(TSOCalendarEventCache.class);
        for (TSOCalendarEventCache cache : cacheList) {
            meetingIdToCache.put(cache.getMeetingId(), cache);
        }
        // Only in read mode: subscribe to calendar changes and run both alarm handlers
        // immediately; each handler processes the current window and then schedules its own next
        // run.
        if (!onlyWriteMode) {
            calendarsManager.registerForUpdates(this);
            // schedule events manager insert window
            onAlarm(SCHEDULED_CALENDAR_EVENT_ALERT, SCHEDULED_CALENDAR_EVENT_ALERT_ID, null);
            // schedule calendar fetch for meetings
            onAlarm(SCHEDULED_CALENDAR_FETCH_EVENTS_ALERT, SCHEDULED_CALENDAR_FETCH_EVENTS_ALERT_ID, null);
        }

    }

    // ------------------------------------------------get events methods------------------------------------------------

    public TSOCalendarEvent getEventByClientId(String clientEventId) {
        // Resolves client id to event id through EventIdManager and then looks the event up in
        // memory; returns null when the client id is null, unknown or the event is no longer in
        // the queue.
        TSOCalendarEvent calendarEvent = null;
        if (clientEventId != null) {
            String eventId = eventIdManager.getEventIdByClientId(clientEventId);
            if(eventId!=null) {
                calendarEvent = calendarEvents.getEventById(eventId);
            }
        }
        return calendarEvent;
    }

    public List<TSOCalendarEvent> getEventsByDates(long startTimeFrame, long endTimeFrame) {
        return getEventsByDates(null, startTimeFrame, endTimeFrame);
    }

    /**
     * Reads meetings straight from the calendar rather than from memory, optionally limited to the
     * given calendar ids, and converts each to a TSOCalendarEvent without storing it or touching
     * the events manager.
     */
    public List<TSOCalendarEvent> getEventsByDates(List<String> calendarIds, long startTimeFrame, long endTimeFrame) {
        List<TSOCalendarEvent> events = new ArrayList<>();
        List<TSOCalendarMeeting> meetings;
        if (calendarIds != null) {
            meetings = calendarsManager.getMeetings(calendarIds, startTimeFrame, endTimeFrame);
        } else {
            meetings = calendarsManager.getMeetings(startTimeFrame, endTimeFrame);
        }
        if (meetings != null) {
            for (TSOCalendarMeeting meeting : meetings) {
                String meetingId = meeting.getMeetingId();
                String eventId = getEventIdFromMeetingId(meetingId);
                long duration = meeting.getDuration();

                boolean isFromBe = false;
                boolean isOrganizer= false;
                TSOPlace resolvedLocation = null;
                // A cached entry supplies both the resolved place and the from-sync flag; without
                // one, a subject beginning with "Be at " is taken as from sync, matching the
                // default subject buildTSOCalendarEvent gives sync events.
                TSOCalendarEventCache meetingCache = meetingIdToCache.get(meetingId);
                if (meetingCache != null) {
                    isFromBe = meetingCache.isFromBe();
                    resolvedLocation = meetingCache.getResolvedLocation();
                } else if (meeting.getSubject() != null && meeting.getSubject().startsWith("Be at ")) {
                    isFromBe = true;
                }

                boolean recurrentMeeting = (meeting.getRecurrentDescription() != null && !meeting.getRecurrentDescription().isEmpty());
                List<AttendeeMeetingData> attendees = convertMeetingAttendees(meeting.getAttendees());

                CalendarDetails calendarDetails = calendarsManager.getCalendarDetails(meeting.getCalendarId());
                // The user counts as organizer when the calendar's account name equals the
                // meeting's organizer email; the same test is repeated in addFromCalendar and
                // updateFromCalendar.
                if (calendarDetails!=null && calendarDetails.getAccountName().equals(meeting.getOrganizerEmail())) {
                    isOrganizer = true;
                }

                TSOCalendarEvent tsoCalendarevent = new TSOCalendarEvent
                        .TSOCalendarEventBuilder(resolvedLocation, meeting.getStartDate())
                        .duration(duration).
                                calendarId(meeting.getCalendarId()).
                                eventId(eventId).
                                isFromBe(isFromBe).
                                meetingLocationField(meeting.getLocationField()).
                                subject(meeting.getSubject()).
                                description(meeting.getFullDescription()).
                                attendees(attendees).
                                organizerEmail(meeting.getOrganizerEmail()).
                                allDayEvent(meeting.getAllDayEvent()).
                                recurrent(recurrentMeeting).
                                isOrganizer(isOrganizer).
                                build();
                events.add(tsoCalendarevent);

            }
        }

        return events;
    }

    /**
     * Returns only events already held in the in-memory queue, without querying the calendar.
     */
    protected List<TSOCalendarEvent> getEventsByDatesFromMemory(long startTimeFrame, long endTimeFrame) {
        List<TSOCalendarEvent> eventsByDates = calendarEvents.getEventsByDates(startTimeFrame, endTimeFrame);
        return eventsByDates;
    }


    //------------------------------------------------calendar methods------------------------------------------------

    @Override
    public void onCalendarChange(String calendarId) {
        // Holds the write lock for the whole diff so no sync update or alarm pass can change the
        // queue or maps while adds, updates and deletes are being computed and applied.
        syncCalendarChangeLock.writeLock().lock();
        logger.addToLog(false, TAG, "calendar id: " + calendarId + " change triggered");
        long now = timerUtil.getCurrentTimeMillis();

        List<TSOCalendarEvent> allKnownEvents = calendarEvents.getAllEventsUnsorted();
        List<String> allKnownIdsForChangedCalendar = new ArrayList<>();

        EventContext eventContext = new EventContext();
        try {

            // Every in-memory event must carry a calendar id; one without is treated as a broken
            // invariant and aborts the whole change with a RuntimeException, the finally block
            // still releasing the lock.
            for (TSOCalendarEvent knownEvent : allKnownEvents) {

                if (knownEvent.getCalendarId() == null) {
                    logger.addToLog(true, TAG, knownEvent.getSubject() + " has null in calendarId!!! this should never happen");
                    throw new RuntimeException("event with null in calendarId!!!! " + knownEvent);
                }

                if (knownEvent.getCalendarId().equals(calendarId)) {
                    allKnownIdsForChangedCalendar.add(knownEvent.getEventId());
                }
            }

            logger.addToLog(false, TAG, "onCalendarChange, known ids: " + allKnownIdsForChangedCalendar);

            long startTime;
            long closestStartTime = calendarEvents.getFirstStartTime();
            long endTime = now + this.calendarFetchTimeFrame;
            // The query starts at the earlier of now and the earliest known start, so events
            // already in progress are found again and not mistaken for deletions. Example: now
            // 10:00, earliest known start 09:00, so the query covers 09:00 to now plus the fetch
            // window.
            if (closestStartTime != -1) {
                startTime = Math.min(now, calendarEvents.getFirstStartTime());
            } else {
                startTime = now;
            }

            //build deltas
            List<TSOCalendarMeeting> meetings = calendarsManager.getMeetings(Arrays.asList(calendarId), startTime, endTime);
            logger.addToLog(false, TAG, "onCalendarChange getMeetings() found " + meetings.size() + " meeting in calendar " + calendarId);

            // lists of changes to apply
            List<TSOCalendarMeeting> meetingsAdds = new ArrayList<>();
            List<TSOCalendarMeeting> meetingsUpdates = new ArrayList<>();
            List<TSOCalendarMeeting> meetingsDeletes = new ArrayList<>();

            // Classifies each fetched meeting: no in-memory event for its id means an add, an
            // event whose location field or times differ means an update, and an up-to-date event
            // needs nothing.
            for (TSOCalendarMeeting meeting : meetings) {
                String meetingId = meeting.getMeetingId();
                String eventId = eventIdManager.getEventIdByMeeting(meetingId);
                TSOCalendarEvent event = calendarEvents.getEventById(eventId);

                //mark this id as found
                allKnownIdsForChangedCalendar.remove(eventId);

                logger.addToLog(false, TAG, "onCalendarChange, meeting from calendar. meetingId: " + meetingId + " eventId: " + eventId);
                if (event == null) {
                    meetingsAdds.add(meeting);
                    logger.addToLog(false, TAG, "new meeting found: " + meeting + " in calendar " + calendarId);
                } else if (!isEventUpToDate(event, meeting)) {
                    logger.addToLog(false, TAG, "calendarId: " + calendarId + " update needed. " +
                            " old event: " + event.getMeetingLocationField() + ", " + event.getArrivalTime() + ", " + event.getEndTime() +
                            " new event: " + meeting.getLocationField() + ", " + meeting.getStartDate() + ", " + meeting.getEndDate());
                    meetingsUpdates.add(meeting);
                    logger.addToLog(false, TAG, "update meeting found: " + meeting + " in calendar " + calendarId);
                }
            }

            //if we are left with ids in allKnownIdsForChangedCalendar we know they are not in the meetings
            for (String id : allKnownIdsForChangedCalendar) {
                // Each leftover event id becomes a delete, using the stored meeting so the delete
                // can later be compared with adds; ids with no meeting id or no stored meeting are
                // only logged.
                String meetingIdByEventId = eventIdManager.getMeetingIdByEventId(id);
                if (meetingIdByEventId != null) {
                    TSOCalendarMeeting meeting = this.meetingIdToMeeting.get(meetingIdByEventId);
                    if (meeting != null) {
                        meetingsDeletes.add(meeting);
                        logger.addToLog(false, TAG, "delete meeting found: " + meeting + " in calendar " + calendarId);
                    } else {
                        logger.addToLog(false, TAG, "calendarId: " + calendarId + " could not find meeting with id: " + meetingIdByEventId);
                    }
                } else {
                    logger.addToLog(false, TAG, "calendarId: " + calendarId + " could not find meeting with event id: " + id);
                }
            }

            // A delete and an add that match by sameMeeting are taken as one meeting whose id
            // changed, so the event is kept and relinked instead of being deleted and recreated.
            List<TSOCalendarMeeting> addsToIgnore = new ArrayList<>();
            List<TSOCalendarMeeting> deletesToIgnore = new ArrayList<>();
            logger.addToLog(false, TAG, "onCalendarChange, before add/remove deduping found: deletes: " + meetingsDeletes.size() + " adds: " + meetingsAdds.size());
            //find adds and deletes that where actually updates
            for (TSOCalendarMeeting meetingDelete : meetingsDeletes) {
                for (TSOCalendarMeeting meetingAdd : meetingsAdds) {
                    if (sameMeeting(meetingAdd, meetingDelete)) {
                        logger.addToLog(false, TAG, "calendarId: " + calendarId + " add/remove changed to update. old event: " + meetingDelete + " new event: " + meetingAdd);
                        addsToIgnore.add(meetingAdd);
                        deletesToIgnore.add(meetingDelete);
                        // The pair becomes an update only if the location field, start or end
                        // changed; either way both sides are dropped from the add and delete
                        // lists.
                        if (shouldUpdate(meetingAdd, meetingDelete)) {
                            meetingsUpdates.add(meetingAdd);
                        } else {
                            logger.addToLog(false, TAG, "calendarId: " + calendarId + " meeting update in a not monitored field so no action is needed");
                        }

                        //update new meeting id in cache;
                        String oldId = meetingDelete.getMeetingId();
                        String newId = meetingAdd.getMeetingId();

                        // Moves the cache entry from the old meeting id to the new one, both in
                        // memory and in persistence, keeping the resolved place and from-sync
                        // flag.
                        TSOCalendarEventCache cache = meetingIdToCache.get(oldId);
                        TSOCalendarEventCache updatedCache = new TSOCalendarEventCache(newId, cache.getResolvedLocation(), cache.isFromBe());
                        meetingIdToCache.remove(oldId);
                        meetingIdToCache.put(newId, updatedCache);
                        persistenceUtil.removeFromPersistence(cache);
                        persistenceUtil.addToPersistence(updatedCache);
                        //update new meeting id in meetingIdToMeeting map
                        meetingIdToMeeting.remove(oldId);
                        // When an update is queued the old meeting is stored under the new id, so
                        // updateFromCalendar finds a stored meeting that differs from the new data
                        // and rebuilds the event; otherwise the new meeting is stored directly.
                        meetingIdToMeeting.put(newId, meetingsUpdates.contains(meetingAdd) ? meetingDelete : meetingAdd);
                        //update meeting id in eventIdManager
                        String eventId = eventIdManager.getEventIdByMeeting(oldId);
                        // Relinks the existing event id to the new meeting id so later lookups by
                        // either id find the same event.
                        eventIdManager.updateMeetingId(eventId, oldId, newId);
                        logger.addToLog(false, TAG, "onCalendarChange, meeting ids update. eventId: " + eventId + " oldId: " + oldId + " newId: " + newId);
                        // Each delete is matched with at most one add; the first matching add
                        // wins.
                        break;
                    }
                }
            }
            // Removed only after both loops, so the lists are not changed while they are being
            // iterated.
            meetingsAdds.removeAll(addsToIgnore);
            meetingsDeletes.removeAll(deletesToIgnore);

            logger.addToLog(false, TAG, "calendarId: " + calendarId + " Found: " + meetingsAdds.size() + " new events " + meetingsUpdates.size() + " update events " +
                    meetingsDeletes.size() + " removed events ");

            // removes
            for (TSOCalendarMeeting meetingDelete : meetingsDeletes) {
                // Changes are applied in the order deletes, adds, updates, each step logging the
                // meeting subject and location field.
                logger.addToLog(false, TAG, "deleting meeting: " + meetingDelete.getSubject() + " at: " + meetingDelete.getLocationField() + " in calendar: " + calendarId);
                String eventId = eventIdManager.getEventIdByMeeting(meetingDelete.getMeetingId());
                deleteTSOEvent(eventId, eventContext);
            }
            //adds
            for (TSOCalendarMeeting meetingAdd : meetingsAdds) {
                logger.addToLog(false, TAG, "Adding new meeting: " + meetingAdd.getSubject() + " at: " + meetingAdd.getLocationField() + " in calendar: " + calendarId);
                // addFromCalendar re-checks the window and known ids, so an add whose end lies
                // outside the fetch window is ignored there.
                addFromCalendar(meetingAdd, eventContext);
            }
            //updates
            for (TSOCalendarMeeting meetingUpdate : meetingsUpdates) {
                logger.addToLog(false, TAG, "updating meeting: " + meetingUpdate.getSubject() + " at: " + meetingUpdate.getLocationField() + " in calendar: " + calendarId);
                // Updates include both meetings that changed in place and add/delete pairs
                // relinked above.
                updateFromCalendar(meetingUpdate, eventContext);
            }
        } finally {
            syncCalendarChangeLock.writeLock().unlock();
        }
    }

    //------------------------------------------------sync methods------------------------------------------------

    /**
     * internal single event update callback, synchronized on the given event
     */
    @Override
    public void onEventUpdate(ITSOEvent event, TSOEventChangeType changeType, EventContext eventContext) {
        // Dispatches one sync change under the read lock and the event's monitor, so two updates
        // to the same event object run one after the other; unknown change types throw.
        logger.addToLog(false, TAG, "onEventUpdate eventId: " + event.getEventId() + " changeType: " + changeType);
        try {
            syncCalendarChangeLock.readLock().lock();
            synchronized (event) {
                boolean success = false;
                switch (changeType) {
                    case ADD:
                        success = addFromSync(event, eventContext);
                        break;
                    case UPDATE:
                        success = updateFromSync(event, eventContext);
                        break;
                    case DELETE:
                        success = deleteFromSync(event, eventContext);
                        break;
                    default:
                        throw new UnsupportedOperationException("unsupported TSOEventChangeType");
                }
                // The context, when given, receives one summary result: SUCCESS if the whole
                // operation succeeded, otherwise ERROR_FAILED_CALENDAR_SYNC.
                if (eventContext != null) {
                    if (success) {
                        eventContext.addResult(new Result(ResultCode.SUCCESS));
                    } else {
                        eventContext.addResult(new Result(ResultCode.ERROR_FAILED_CALENDAR_SYNC));
                    }
                }
            }
        } finally {
            syncCalendarChangeLock.readLock().unlock();
        }
    }

    /**
     * Batch form of the sync callback: the whole set is handled under a single read-lock hold,
     * without per-event monitors, and yields one summary result for the context.
     */
    @Override
    public <T extends ITSOEvent> void onEventUpdate(Set<T> events, TSOEventChangeType changeType, EventContext eventContext) {

        try {
            syncCalendarChangeLock.readLock().lock();

            boolean success = false;
            switch (changeType) {
                case ADD:
                    success = addFromSync(events, eventContext);
                    break;
                case UPDATE:
                    success = updateFromSync(events, eventContext);
                    break;
                case DELETE:
                    success = deleteFromSync(events, eventContext);
                    break;
                default:
                    throw new UnsupportedOperationException("unsupported TSOEventChangeType for multiple events");
            }
            if (eventContext != null) {
                if (success) {
                    eventContext.addResult(new Result(ResultCode.SUCCESS));
                } else {
                    eventContext.addResult(new Result(ResultCode.ERROR_FAILED_CALENDAR_SYNC));
                }
            }
        } finally {
            syncCalendarChangeLock.readLock().unlock();
        }
    }

    //------------------------------------------------alarm handling methods------------------------------------------------

    @Override
    public void onAlarm(String action, String id, String data) {
        // All three actions run under the write lock; the action string selects the branch, and
        // one call can match only one branch since the action constants differ.
        syncCalendarChangeLock.writeLock().lock();
        try {
            EventContext eventContext = new EventContext();
            long currentTimeMillis = timerUtil.getCurrentTimeMillis();

            // Insert pass: every event whose start lies after the last pushed arrival and up to
            // now plus the insert window is offered to the events manager; the +1 skips the start
            // time already recorded.
            if (SCHEDULED_CALENDAR_EVENT_ALERT.equals(action)) {
                //move next handful events to events manager
                List<TSOCalendarEvent> events = calendarEvents.getEventsByStartTime(lastEventSentInTimeFrameTime + 1, currentTimeMillis + this.eventsManagerInsertTimeFrame);
                for (TSOCalendarEvent event : events) {
                    addCalendarEventToEventsManager(event, eventContext);
                }

                // Expired events are dropped before rescheduling so calculateNextDelay only looks
                // at live events.
                lastEventsManagerInsertSampleTime = currentTimeMillis;

                cleanOldData();
                //reschedule
                reScheduleAlarm();
            }

            // Fetch pass: queries from the later of the last fetched meeting end and now up to now
            // plus the fetch window. Example: now day 0, last fetched end day 3, so day 3 to day
            // 7, then repeat after the sample rate.
            if (SCHEDULED_CALENDAR_FETCH_EVENTS_ALERT.equals(action)) {
                // get meetings from calendar
                long startCalendarFetchTime = Math.max(lastMeetingFetchedInTimeFrameTime, currentTimeMillis);
                getMeetingsFromCalendar(startCalendarFetchTime, currentTimeMillis + calendarFetchTimeFrame, eventContext);

                cleanOldData();
                //reschedule
                alarmManager.setApproximateAlarm(this, SCHEDULED_CALENDAR_FETCH_EVENTS_ALERT, SCHEDULED_CALENDAR_FETCH_EVENTS_ALERT_ID, null, this.calendarFetchSampleRate);
            }

            // Re-resolve retry: the alarm data carries the event id; offering the event again
            // re-runs resolution when it still has no place, and does nothing if the event has
            // since been removed.
            if (RE_RESOLVE_ATTEMPT_ALERT.equals(action)) {
                if (data != null) {
                    TSOCalendarEvent event = calendarEvents.getEventById(data);
                    if (event != null) {
                        addCalendarEventToEventsManager(event, eventContext);
                    }
                } else {
                    logger.addToLog(true, TAG, "trying to re resolve without event id");
                }
            }
        } finally {
            syncCalendarChangeLock.writeLock().unlock();
        }
    }

    /**
     * Lock should be held before calling this method!
     */
    private void reScheduleAlarm(){
        // Cancels the pending insert alarm first so at most one is outstanding, then schedules it
        // again using the current queue contents.
        alarmManager.cancelAlarm(this, SCHEDULED_CALENDAR_EVENT_ALERT_ID);
        long delay = calculateNextDelay();
        logger.addToLog(false, TAG, "rescheduling " + SCHEDULED_CALENDAR_EVENT_ALERT + ". next alert in: " + delay);
        alarmManager.setApproximateAlarm(this, SCHEDULED_CALENDAR_EVENT_ALERT, SCHEDULED_CALENDAR_EVENT_ALERT_ID, null, delay);
    }


    /**
     * Lock should be held before calling this method!
     */
    private long calculateNextDelay() {
        long now = timerUtil.getCurrentTimeMillis();
        // Default target when no event lies beyond the insert window: one day plus the window from
        // now, which gives a delay of one day plus one minute.
        long closestStartTime = now + ONE_DAY + this.eventsManagerInsertTimeFrame;
        List<TSOCalendarEvent> allEvents = calendarEvents.getAllEventsSorted();
        for (TSOCalendarEvent event : allEvents) {
            // Picks the first event, in sorted order, whose arrival is at least the insert window
            // away, because events closer than that are already handled by the current pass.
            if (event.getArrivalTime() >= (now + this.eventsManagerInsertTimeFrame)) {
                closestStartTime = event.getArrivalTime();
                break;
            }
        }
        //sleep the delay minus this time frame so we wake up just right (plus one minute)
        long timeUntilNextEventStarts = closestStartTime - now;
        // Wakes one minute after the event enters the window. Example: window 6 h, next event 10 h
        // away, so the delay is 10 h - 6 h + 1 min = 4 h 1 min, when the event is 5 h 59 min away.
        long delay = timeUntilNextEventStarts - this.eventsManagerInsertTimeFrame + ONE_MINUTE;
        return delay;
    }

    // ------------------------------------------------add methods------------------------------------------------

    private TSOCalendarEvent buildTSOCalendarEvent(ITSOEvent event) {
        // Converts a sync event to a calendar event: the location must be present, and missing
        // calendar id, subject and description get defaults.
        TSOPlace eventLocation = event.getLocation();
        String description = event.getDescription();
        String subject = event.getSubject();
        String organizerEmail = "";

        String calendarId = event.getCalendarId();
        // An event without a calendar id goes to the write calendar, whose account name also
        // becomes the organizer email; with no write calendar both stay empty (calendar id null,
        // organizer "").
        if (event.getCalendarId() == null) {
            ICalendar writeCalendar = calendarsManager.getWriteCalendar();
            if (writeCalendar != null) {
                calendarId = writeCalendar.getCalendarId();
                organizerEmail = writeCalendar.getCalendarDetails().getAccountName();
            }
        }

        String nameOrAddress = "";
        if (eventLocation.getName() != null) {
            nameOrAddress = eventLocation.getName();
        } else if (eventLocation.getAddress() != null) {
            nameOrAddress = eventLocation.getAddress();
        }
        // Defaults use the place name, else its address, else an empty string: a place with no
        // name and address "1 Main St" gets subject "Be at 1 Main St" and description "---1 Main
        // St---".
        if (subject == null || subject.isEmpty()) {
            subject = "Be at " + nameOrAddress;
        }
        if (description == null || description.isEmpty()) {
            description = "---" + nameOrAddress + "---";
        }

        // Sync events are always marked as from sync and organized by the user, and the place
        // address becomes the meeting location field.
        TSOCalendarEvent tsoCalendarevent = new TSOCalendarEvent
                .TSOCalendarEventBuilder(eventLocation, event.getArrivalTime())
                .duration(event.getDuration())
                .eventId(event.getEventId())
                .subject(subject)
                .description(description)
                .calendarId(calendarId)
                .organizerEmail(organizerEmail)
                .isOrganizer(true)
                .meetingLocationField(eventLocation.getAddress())
                .reminderTimeBeforeTTL(event.getReminderTimeBeforeTTL())
                .isFromBe(true)
                .generalAlarmTime(event.getGeneralAlarmTime())
                .disableTTLAlerts(event.isDisableTTLAlerts())
                .alertOnEventStart(event.isAlertOnEventStart())
                .alertOnEventEnd(event.isAlertOnEventEnd())
                .build();

        return tsoCalendarevent;
    }


    /**
     * Lock should be held before calling this method!
     * adds the events as meetings to the calendar and, unless in write only mode, to the events manager and the cache
     *
     * @return true if everything good. false if something bad happen. check logs for more info
     */
    private <T extends ITSOEvent> boolean addFromSync(Set<T> events, EventContext eventContext) {
        // Builds all calendar events first, then writes their meetings in one call; success is the
        // AND of every step, so one failure makes the result false while the others still run.
        boolean success = true;

        List<TSOCalendarMeeting> meetingsToAdd = new ArrayList<>();
        List<TSOCalendarEvent> eventsToAdd = new ArrayList<>();
        //build tsoCalendarEvents
        for (T event : events) {
            TSOCalendarEvent tsoCalendarevent = buildTSOCalendarEvent(event);

            // In write-only mode events are not kept in memory or sent to the events manager, only
            // written to the calendar.
            if (!this.onlyWriteMode) {
                success &= addTSOEventToManager(tsoCalendarevent, eventContext);
            }

            TSOCalendarMeeting eventAsMeeting = createMeetingForEvent(tsoCalendarevent);
            meetingsToAdd.add(eventAsMeeting);
            eventsToAdd.add(tsoCalendarevent);
            logger.addToLog(false, TAG, "addFromSync, adding meeting to calendar. meetingId: " + eventAsMeeting.getMeetingId() + " eventId: " + tsoCalendarevent.getEventId());
        }
        //add meetings
        List<String> meetingIds = calendarsManager.addMeetings(meetingsToAdd);

        // Ids returned by addMeetings are matched to meetings and events by list position, so the
        // calendar manager must return them in input order; the loop runs only as many times as
        // ids were returned.
        for (int i = 0; i < meetingIds.size(); i++) {
            String meetingId = meetingIds.get(i);
            TSOCalendarMeeting eventAsMeeting = meetingsToAdd.get(i);
            TSOCalendarEvent event = eventsToAdd.get(i);
            eventAsMeeting.setMeetingId(meetingId);
            // Links the event id to the new meeting id; later deletes and updates from sync find
            // the meeting only through this link.
            eventIdManager.addMeetingId(event.getEventId(), meetingId);

            // The meeting is stored and its cache set to the event's own place, so no resolving is
            // needed when the event enters the insert window.
            if (!onlyWriteMode) {
                meetingIdToMeeting.put(meetingId, eventAsMeeting);

                TSOCalendarEventCache cache = meetingIdToCache.get(meetingId);
                TSOPlace eventLocation = event.getLocation();
                if (cache != null) {
                    logger.addToLog(false, TAG, "addFromSync, updating existing cache. meetingId: " + eventAsMeeting.getMeetingId() +
                            " eventLocation: " + eventLocation.getName());
                    cache.setResolvedLocation(eventLocation);
                    cache.setIsFromBe(event.isFromBe());
                    persistenceUtil.updatePersistence(cache);
                } else {
                    logger.addToLog(false, TAG, "addFromSync, creating new cache. meetingId: " + meetingId +
                            " eventLocation: " + eventLocation.getName());
                    cache = new TSOCalendarEventCache(meetingId, eventLocation, event.isFromBe());
                    meetingIdToCache.put(meetingId, cache);
                    persistenceUtil.addToPersistence(cache);
                }
            }

            //send audit
            TSOEventAuditObj tsoBeEventDataObj = TSOEventAuditObjectFactory.getTSOCalEventAuditObj(meetingId, event, TSOEventChangeType.ADD);
            // An ADD audit record is sent for every meeting written, in read and write-only mode
            // alike.
            eventsAudit.sendAudit(tsoBeEventDataObj);
        }

        // Drops events whose end already passed, including ones just added from sync.
        cleanOldData();

        return success;
    }

    /**
     * Single-event form that wraps the event in a one-element set and reuses the batch path.
     */
    private boolean addFromSync(ITSOEvent event, EventContext eventContext) {
        Set<ITSOEvent> events = new HashSet<>();
        events.add(event);
        return addFromSync(events, eventContext);
    }

    /**
     * Lock should be held before calling this method!
     */
    protected void addFromCalendar(TSOCalendarMeeting meeting, EventContext eventContext) {
        // Adds a calendar meeting as an event only if its end is within the fetch window and its
        // id is not yet known; a cached place is reused, otherwise the location stays null until
        // resolved.
        logger.addToLog(false, TAG, "addFromCalendar, meetingId: " + meeting.getMeetingId());
        if (shouldAdd(meeting)) {
            logger.addToLog(false, TAG, "adding meeting to 'meetingIdToMeeting' and 'meetingIdToCache': " + meeting);
            String meetingId = meeting.getMeetingId();
            meetingIdToMeeting.put(meetingId, meeting);
            // Without a cache entry a blank one is stored in memory (not persisted here);
            // addCalendarEventToEventsManager persists it once the event enters the insert window.
            TSOCalendarEventCache cache = meetingIdToCache.get(meetingId);
            TSOPlace location = null;
            if (cache == null) {
                cache = new TSOCalendarEventCache(meetingId, null, false);
                logger.addToLog(false, TAG, "addFromCalendar, new cache: " + cache);
                meetingIdToCache.put(meetingId, cache);
            } else {
                location = cache.getResolvedLocation();
            }

            // Tracks the latest meeting end seen so the fetch alarm does not query that range
            // again.
            if(meeting.getEndDate()>lastMeetingFetchedInTimeFrameTime){
                lastMeetingFetchedInTimeFrameTime=meeting.getEndDate();
            }

            long arrivalTime = meeting.getStartDate();
            long duration = meeting.getEndDate() - meeting.getStartDate();
            String eventId = getEventIdFromMeetingId(meetingId);
            boolean recurrentMeeting = (meeting.getRecurrentDescription() != null && !meeting.getRecurrentDescription().isEmpty());

            boolean isOrganizer = false;
            CalendarDetails calendarDetails = calendarsManager.getCalendarDetails(meeting.getCalendarId());
            if (calendarDetails!=null && calendarDetails.getAccountName().equals(meeting.getOrganizerEmail())) {
                isOrganizer = true;
            }

            List<AttendeeMeetingData> attendees = convertMeetingAttendees(meeting.getAttendees());

            TSOCalendarEvent.TSOCalendarEventBuilder builder = new TSOCalendarEvent.TSOCalendarEventBuilder(location, arrivalTime)
                    .duration(duration)
                    .meetingLocationField(meeting.getLocationField())
                    .calendarId(meeting.getCalendarId())
                    .subject(meeting.getSubject())
                    .description(meeting.getFullDescription())
                    .attendees(attendees)
                    .organizerEmail(meeting.getOrganizerEmail())
                    .isOrganizer(isOrganizer)
                    .allDayEvent(meeting.getAllDayEvent())
                    .recurrent(recurrentMeeting);
            if (eventId != null) {
                builder.eventId(eventId);
            }
            TSOCalendarEvent newCalendarEvent = builder.build();
            // A meeting with no linked event id keeps the id the builder assigned; that id is then
            // registered with a freshly generated client id and the meeting id so later lookups by
            // meeting id work.
            if (eventId == null) {
                String mockClientId = BaseEvent.BaseEventBuilder.generateEventId();
                eventIdManager.addClientAndMeetingId(newCalendarEvent.getEventId(), mockClientId, meetingId);
            }
            // The result is ignored here; addTSOEventToManager puts the event in the queue, offers
            // it to the events manager and reschedules the insert alarm.
            addTSOEventToManager(newCalendarEvent, eventContext);
            //send audit
            TSOEventAuditObj tsoBeEventDataObj = TSOEventAuditObjectFactory.getTSOCalEventAuditObj(meetingId, newCalendarEvent, TSOEventChangeType.ADD);
            eventsAudit.sendAudit(tsoBeEventDataObj);
        }
        cleanOldData();
    }

    /**
     * Returns null for null input rather than an empty list; each attendee's type and status are
     * carried as their enum names.
     */
    private List<AttendeeMeetingData> convertMeetingAttendees(List<MeetingAttendee> meetingAttendees) {
        if (meetingAttendees == null) {
            return null;
        }

        List<AttendeeMeetingData> attendees = new ArrayList<>();
        for (MeetingAttendee meetingAttendee : meetingAttendees) {
            AttendeeMeetingData attendee = new AttendeeMeetingData();
            attendee.setAttendeeEmail(meetingAttendee.getEmail());
            attendee.setAttendeeName(meetingAttendee.getName());
            attendee.setAttendeeType(meetingAttendee.getAttendeeType().name());
            attendee.setAttendeeStatus(meetingAttendee.getAttendeeStatus().name());
            attendees.add(attendee);
        }

        return attendees;
    }

    /**
     * @return true if everything good. false if something bad happen. check logs for more info
     */
    private boolean addTSOEventToManager(TSOCalendarEvent calendarEvent, EventContext eventContext) {
        // Only events not yet in the queue and ending within the fetch window are taken; anything
        // else is skipped and still reported as success.
        boolean success = true;
        if (shouldAdd(calendarEvent)) {
            calendarEvents.add(calendarEvent);

            success &= addCalendarEventToEventsManager(calendarEvent, eventContext);

            //reset timer
            reScheduleAlarm();
        }
        return success;
    }

    /**
     * add to events manager only if its within the time frame.
     * update the cache as well
     *
     * @return true if everything good. false if something bad happen. check logs for more info
     */
    private boolean addCalendarEventToEventsManager(TSOCalendarEvent calendarEvent, EventContext eventContext) {
        boolean success = true;

        long arrivalTime = calendarEvent.getArrivalTime();
        long currentTimeMillis = timerUtil.getCurrentTimeMillis();
        // Pushes only when now < arrival <= now + window. Example with a 6 h window and now 12:00:
        // arrival 18:00 qualifies, 18:01 does not, and 12:00 itself does not because the event has
        // already started.
        if (currentTimeMillis < arrivalTime && arrivalTime <= currentTimeMillis + this.eventsManagerInsertTimeFrame) {
            TSOPlace resolvedLocation = calendarEvent.getLocation();
            String meetingId = eventIdManager.getMeetingIdByEventId(calendarEvent.getEventId());
            // Events without a place are resolved synchronously; a failed resolve returns null and
            // may schedule a retry alarm.
            if (resolvedLocation == null) {
                //send to resolver
                resolvedLocation = resolveLocation(calendarEvent, eventContext);
                logger.addToLog(false, TAG, "resolved location= " + resolvedLocation + " for location field= " + calendarEvent.getMeetingLocationField());
            }

            if (resolvedLocation != null) {
                // Places for calendar meetings are rebuilt with CALENDAR as their manual place
                // source; sync events keep their place unchanged.
                if (!calendarEvent.isFromBe()) {
                    TSOPlaceBuilder placeBuilder = new TSOPlaceBuilder(resolvedLocation);
                    placeBuilder.setManualPlaceSource(ManualPlaceSource.CALENDAR);
                    resolvedLocation = placeBuilder.build();
                }
            }
            calendarEvent.setResolvedLocation(resolvedLocation);

            // The cache is written even when resolving produced null, so a stale place is cleared;
            // a missing entry is created with the event's from-sync flag.
            if (meetingId != null) {
                TSOCalendarEventCache cache = meetingIdToCache.get(meetingId);
                if (cache != null) {
                    cache.setResolvedLocation(resolvedLocation);
                    persistenceUtil.updatePersistence(cache);
                } else {
                    cache = new TSOCalendarEventCache(meetingId, resolvedLocation, calendarEvent.isFromBe());
                    logger.addToLog(false, TAG, "addCalendarEventToEventsManager, new cache: " + cache);
                    meetingIdToCache.put(meetingId, cache);
                    persistenceUtil.addToPersistence(cache);
                }
            }

            // Only events with a place reach the events manager; without one the event stays in
            // the queue only.
            if (resolvedLocation != null) {
                success &= eventManager.pushChanges(calendarEvent, TSOEventChangeType.ADD);
            }

            // Places resolved for calendar meetings are also posted as an ADD_PLACE message so
            // they join the known places.
            if (resolvedLocation != null && !calendarEvent.isFromBe()) {
                //add to known places
                MessageImpl<InnerMessageType, AddPlaceMsg> msg = new MessageImpl<>(InnerMessageType.ADD_PLACE,
                        new AddPlaceMsg(resolvedLocation));
                internalMsgHandler.addMessage(msg);
            }

            //mark latest not passed event
            synchronized (timeFrameLock) {
                // Advanced whether or not a place was found, so the next insert pass starts after
                // this event; further tries for an unresolved event come from re-resolve alarms or
                // later updates.
                if (lastEventSentInTimeFrameTime < arrivalTime) {
                    lastEventSentInTimeFrameTime = arrivalTime;
                }
            }
        } else {
            logger.addToLog(false, TAG, "event: " + calendarEvent.getEventId() + " too far in the future, not adding to events manager");
        }
        return success;
    }

    // ------------------------------------------------delete methods------------------------------------------------

    /**
     * Lock should be held before calling this method!
     *
     * @return true if everything good. false if something bad happen. check logs for more info
     */
    private boolean deleteTSOEvent(String eventId, EventContext eventContext) {
        // Removes an event everywhere: the queue, the events manager, the meeting map, the id
        // links, the cache and its persisted copy, then audits and reschedules. Unknown ids are a
        // no-op that still returns true.
        logger.addToLog(false, TAG, "deleteTSOEvent, eventId: " + eventId);
        boolean success = true;
        // delete event
        if (calendarEvents.contains(eventId)) {
            TSOCalendarEvent event = calendarEvents.getEventById(eventId);
            calendarEvents.remove(eventId);
            success &= eventManager.pushChanges(event, TSOEventChangeType.DELETE);
            //delete meeting id and cache
            String meetingId = getMeetingIdFromEventId(eventId);
            // If no meeting id is linked, the event has already left the queue and the events
            // manager, but its maps, cache and audit are left untouched and false is returned.
            if (meetingId == null) {
                logger.addToLog(true, TAG, "got null in meetingId. this is unexpected. eventId: " + eventId);

                return false;
            }
            meetingIdToMeeting.remove(meetingId);
            // Events not from sync also carry a generated client id, so both the client and the
            // meeting link are removed; from-sync events only lose their meeting link.
            if (event != null && !event.isFromBe()) {
                String clientId = eventIdManager.getClientIdByEventId(event.getEventId());
                eventIdManager.deleteClientAndMeetingId(clientId, meetingId);
            } else {
                eventIdManager.deleteMeetingId(meetingId);
            }

            // Removal returns the cache entry, so the persisted copy is deleted only when one
            // existed.
            TSOCalendarEventCache removedCache = meetingIdToCache.remove(meetingId);
            if (removedCache != null) {
                persistenceUtil.removeFromPersistence(removedCache);
            }
            //send audit
            TSOEventAuditObj tsoBeEventDataObj = TSOEventAuditObjectFactory.getTSOCalEventAuditObj(meetingId, event, TSOEventChangeType.DELETE);
            EventsAudit eventsAudit = this.eventsAudit;
            eventsAudit.sendAudit(tsoBeEventDataObj);

            //reset timer
            reScheduleAlarm();
        } else if (!onlyWriteMode) { //in write mode events are only written, so a delete may arrive for an event that is not known
            logger.addToLog(false, TAG, "trying to remove an non existing event: " + eventId + " , ignoring");
        }

        return success;
    }

    // ------------------------------------------------update methods------------------------------------------------

    /**
     * Lock should be held before calling this method!
     */
    private void updateFromCalendar(TSOCalendarMeeting meeting, EventContext eventContext) {
        // Rebuilds the event from a changed meeting; meetings not stored in memory are ignored.
        logger.addToLog(false, TAG, "updateFromCalendar, meeting: " + meeting.getMeetingId());
        String meetingId = meeting.getMeetingId();
        TSOCalendarMeeting storedMeeting = meetingIdToMeeting.get(meetingId);
        if (storedMeeting != null) {
            TSOCalendarEventCache cache = meetingIdToCache.get(meetingId);

            // Nothing is done when the stored meeting equals the new one.
            if (!storedMeeting.equals(meeting)) {
                meetingIdToMeeting.put(meetingId, meeting);
                // check if its the same location as before (cache has old data...)
                String storedMeetingLocationField = storedMeeting.getLocationField();
                String meetingLocationField = meeting.getLocationField();
                boolean sameMeetingLocationField = (storedMeetingLocationField == null && meetingLocationField == null) ||
                        (storedMeetingLocationField != null && storedMeetingLocationField.equals(meetingLocationField));
                TSOPlace location = null;
                // The cached place is reused only if the location field text is unchanged; a
                // changed or cleared field leaves the place null so updateTSOEvent resolves it
                // again.
                if (sameMeetingLocationField && cache != null) {
                    location = cache.getResolvedLocation();
                }
                //build new TSOCalendarEvent
                boolean recurrentMeeting = (meeting.getRecurrentDescription() != null && !meeting.getRecurrentDescription().isEmpty());

                List<AttendeeMeetingData> attendees = convertMeetingAttendees(meeting.getAttendees());

                long arrivalTime = meeting.getStartDate();
                long duration = meeting.getEndDate() - meeting.getStartDate();
                String eventId = getEventIdFromMeetingId(meetingId);
                TSOCalendarEvent oldEvent = calendarEvents.getEventById(eventId);

                boolean isOrganizer = false;
                CalendarDetails calendarDetails = calendarsManager.getCalendarDetails(meeting.getCalendarId());
                if (calendarDetails!=null && calendarDetails.getAccountName().equals(meeting.getOrganizerEmail())) {
                    isOrganizer = true;
                }

                TSOCalendarEvent newCalendarEvent = new TSOCalendarEvent.TSOCalendarEventBuilder(location, arrivalTime)
                        .eventId(eventId)
                        .duration(duration)
                        .subject(meeting.getSubject())
                        .description(meeting.getFullDescription())
                        .calendarId(meeting.getCalendarId())
                        .meetingLocationField(meetingLocationField)
                        .attendees(attendees)
                        .organizerEmail(meeting.getOrganizerEmail())
                        .allDayEvent(meeting.getAllDayEvent())
                        .recurrent(recurrentMeeting)
                        .isOrganizer(isOrganizer)
                        .build();
                // The event is replaced before the cache check so the new place, possibly resolved
                // inside updateTSOEvent, can be compared with the old one.
                updateTSOEvent(eventId, newCalendarEvent, eventContext);

                TSOPlace newResolvedLocation = newCalendarEvent.getLocation();
                TSOPlace oldResolvedLocation = oldEvent.getLocation();
                // The cache is rewritten only when the place changed, including a place that
                // became null.
                if (((newResolvedLocation != null && !newResolvedLocation.equals(oldResolvedLocation)) ||
                        (newResolvedLocation == null && oldResolvedLocation != null)) && meetingId != null) {
                    if (cache != null) {
                        cache.setResolvedLocation(newResolvedLocation);
                        cache.setIsFromBe(newCalendarEvent.isFromBe());
                        persistenceUtil.updatePersistence(cache);
                    } else {
                        cache = new TSOCalendarEventCache(meetingId, newResolvedLocation, newCalendarEvent.isFromBe());
                        logger.addToLog(false, TAG, "updateFromCalendar, new cache: " + cache);
                        meetingIdToCache.put(meetingId, cache);
                        persistenceUtil.addToPersistence(cache);
                    }
                }
            }
        }
    }

    /**
     * Lock should be held before calling this method!
     *
     * @return true if everything good. false if something bad happen. check logs for more info
     */
    private boolean updateFromSync(ITSOEvent event, EventContext eventContext) {
        // Single-event form that wraps the event in a one-element set and reuses the batch path.
        Set<ITSOEvent> events = new HashSet<>();
        events.add(event);
        return updateFromSync(events, eventContext);
    }

    private <T extends ITSOEvent> boolean updateFromSync(Set<T> events, EventContext eventContext) {
        boolean success = true;
        for (T event : events) {
            String eventId = event.getEventId();
            TSOCalendarEvent oldEvent = calendarEvents.getEventById(eventId);
            TSOCalendarEvent tsoCalendarevent = buildTSOCalendarEvent(event);

            logger.addToLog(false, TAG, "updateFromSync, eventId: " + eventId);
            //if we are in timeframe update oldEvent
            if (isInCalendarFetchTimeFrame(tsoCalendarevent)) {
                if (oldEvent != null) {
                    success &= updateTSOEvent(eventId, tsoCalendarevent, eventContext);
                } else if (!this.onlyWriteMode) { //it wasn't in timeframe and now it is so add
                    success &= addTSOEventToManager(tsoCalendarevent, eventContext);
                }
            } else if (oldEvent != null) { //it was in timeframe and now it's not so delete
                success &= deleteTSOEvent(eventId, eventContext);
            }

            // update meeting
            String meetingId = getMeetingIdFromEventId(eventId);
            logger.addToLog(false, TAG, "updateFromSync, eventId: " + eventId + " meetingId: " + meetingId);
            TSOCalendarMeeting storedMeeting = meetingIdToMeeting.get(meetingId);
            TSOCalendarEventCache cache = meetingIdToCache.get(meetingId);

            // A stored meeting is edited in place with the event's times, location field, subject
            // and description, and the cache takes the sync event's own place before the calendar
            // is updated.
            if (storedMeeting != null) {
                storedMeeting.setStartDate(tsoCalendarevent.getArrivalTime());
                storedMeeting.setEndDate(tsoCalendarevent.getArrivalTime() + event.getDuration());
                storedMeeting.setLocationField(tsoCalendarevent.getMeetingLocationField());
                storedMeeting.setSubject(tsoCalendarevent.getSubject());
                storedMeeting.setFullDescription(tsoCalendarevent.getDescription());

                if (cache != null) {
                    cache.setResolvedLocation(event.getLocation());
                    persistenceUtil.updatePersistence(cache);
                } else {
                    // A missing cache entry is created with the from-sync flag set, since this
                    // change came from sync.
                    cache = new TSOCalendarEventCache(meetingId, event.getLocation(), true);
                    logger.addToLog(false, TAG, "updateFromSync new cache: " + cache);
                    meetingIdToCache.put(meetingId, cache);
                    persistenceUtil.addToPersistence(cache);
                }

                success &= calendarsManager.updateMeeting(storedMeeting);
            } else {
                // In write-only mode no meeting is stored, so a fresh meeting built from the
                // event, with its linked meeting id, is sent to the calendar instead.
                if (this.onlyWriteMode) {
                    TSOCalendarMeeting updatedMeeting = createMeetingForEvent(tsoCalendarevent);
                    success &= calendarsManager.updateMeeting(updatedMeeting);
                } else {
                    logger.addToLog(false, TAG, "trying to update an non existing meeting: " + meetingId + ", ignoring");
                }
            }
        }
        return success;
    }

    /**
     * Builds a calendar meeting from an event. The meeting id is whatever id is currently linked
     * to the event id, which can be null for an event not yet written; addFromSync replaces it
     * with the id the calendar returns.
     */
    private TSOCalendarMeeting createMeetingForEvent(TSOCalendarEvent event) {
        TSOCalendarMeeting eventAsMeeting = new TSOCalendarMeeting();
        eventAsMeeting.setMeetingId(getMeetingIdFromEventId(event.getEventId()));
        eventAsMeeting.setStartDate(event.getArrivalTime());
        eventAsMeeting.setEndDate(event.getArrivalTime() + event.getDuration());
        eventAsMeeting.setFullDescription(event.getDescription());
        eventAsMeeting.setSubject(event.getSubject());
        // The location field is the place's address, so the event's location must not be null
        // here.
        eventAsMeeting.setLocationField(event.getLocation().getAddress());
        eventAsMeeting.setCalendarId(event.getCalendarId());
        CalendarDetails calendarDetails = calendarsManager.getCalendarDetails(event.getCalendarId());
        if (calendarDetails != null)
            eventAsMeeting.setOrganizerEmail(calendarDetails.getAccountName());
        // The meeting takes the device's current time zone id from the time util.
        String timeZone = timerUtil.getTimeZoneId();
        eventAsMeeting.setTimeZone(timeZone);
        return eventAsMeeting;
    }

    /**
     * Lock should be held before calling this method!
     *
     * @return true if everything good. false if something bad happen. check logs for more info
     */
    private boolean deleteFromSync(ITSOEvent event, EventContext eventContext) {
        Set<ITSOEvent> events = new HashSet<>();
        events.add(event);
        return deleteFromSync(events, eventContext);
    }

    private <T extends ITSOEvent> boolean deleteFromSync(Set<T> events, EventContext eventContext) {
        boolean success = true;

        // Meeting ids are captured before deleteTSOEvent runs, because that call removes the
        // event-to-meeting link.
        List<String> meetings = new ArrayList<>(events.size());
        for (T event : events) {
            String eventId = event.getEventId();
            String meetingId = getMeetingIdFromEventId(eventId);
            // delete meeting
            success &= deleteTSOEvent(eventId, eventContext);
            meetings.add(meetingId);
        }
        // All meetings are removed from the calendar in one call, and results are read back by the
        // same list position.
        List<Boolean> results = calendarsManager.deleteMeetings(meetings);

        // Every calendar delete result is ANDed into the overall success.
        for (int i = 0; i < meetings.size(); i++) {
            String meetingId = meetings.get(i);
            String eventId = getEventIdFromMeetingId(meetingId);
            Boolean result = results.get(i);
            logger.addToLog(false, TAG, "delete event: " + eventId + " meeting: " + meetingId + " result: " + result);
            success &= result;
        }
        return success;
    }

    /**
     * Lock should be held before calling this method!
     *
     * @return true if everything good. false if something bad happen. check logs for more info
     */
    private boolean updateTSOEvent(String eventId, TSOCalendarEvent newCalendarEvent, EventContext eventContext) {
        // Replaces a known event in the queue and reconciles the events manager with the new start
        // time; unknown event ids return false and change nothing.
        logger.addToLog(false, TAG, "updateTSOEvent, eventId: " + eventId);
        boolean success = true;
        if (calendarEvents.contains(eventId)) {
            TSOCalendarEvent oldCalendarEvent = calendarEvents.getEventById(eventId);
            calendarEvents.remove(eventId);

            long newArrivalTime = newCalendarEvent.getArrivalTime();
            long currentTimeMillis = timerUtil.getCurrentTimeMillis();
            // The old entry is removed before the new one is added, then the insert alarm is
            // retimed because the start time may have moved.
            calendarEvents.add(newCalendarEvent);

            //reset timer
            reScheduleAlarm();

            // Same insert-window test as addCalendarEventToEventsManager: now < new arrival <= now
            // + window.
            if (currentTimeMillis < newArrivalTime && newArrivalTime <= currentTimeMillis + this.eventsManagerInsertTimeFrame) {
                TSOPlace oldResolvedLocation = oldCalendarEvent.getLocation();
                TSOPlace newResolvedLocation = newCalendarEvent.getLocation();
                String oldMeetingLocationField = oldCalendarEvent.getMeetingLocationField();
                String newMeetingLocationField = newCalendarEvent.getMeetingLocationField();
                boolean sameMeetingLocationField = (oldMeetingLocationField == null && newMeetingLocationField == null) ||
                        (oldMeetingLocationField != null && oldMeetingLocationField.equals(newMeetingLocationField));
                long oldArrivalTime = oldCalendarEvent.getArrivalTime();

                // A missing place is resolved; a found one is marked with the CALENDAR source,
                // stored on the event and posted as a known place, whatever the event's from-sync
                // flag.
                if (newResolvedLocation == null) {
                    // send resolve
                    newResolvedLocation = resolveLocation(newCalendarEvent, eventContext);
                    logger.addToLog(false, TAG, "new resolved location= " + newResolvedLocation + " for new location field= " + newMeetingLocationField +
                            " (old meeting location field= " + oldMeetingLocationField + " and old resolved location= " + oldResolvedLocation + " )");
                    if (newResolvedLocation != null) {

                        TSOPlaceBuilder placeBuilder = new TSOPlaceBuilder(newResolvedLocation);
                        placeBuilder.setManualPlaceSource(ManualPlaceSource.CALENDAR);
                        newResolvedLocation = placeBuilder.build();

                        newCalendarEvent.setResolvedLocation(newResolvedLocation);
                        MessageImpl<InnerMessageType, AddPlaceMsg> msg = new MessageImpl<InnerMessageType, AddPlaceMsg>(InnerMessageType.ADD_PLACE,
                                new AddPlaceMsg(newResolvedLocation));
                        internalMsgHandler.addMessage(msg);
                    }
                }
                //send update with new data
                if (newResolvedLocation != null) {
                    // An event already in the events manager gets an UPDATE; one entering the
                    // window for the first time gets an ADD and advances the last pushed arrival.
                    if (eventManager.contains(eventId)) {
                        success &= eventManager.pushChanges(newCalendarEvent, TSOEventChangeType.UPDATE);
                    } else {
                        success &= eventManager.pushChanges(newCalendarEvent, TSOEventChangeType.ADD);

                        // update latest scheduled event
                        synchronized (timeFrameLock) {
                            if (lastEventSentInTimeFrameTime < newArrivalTime) {
                                lastEventSentInTimeFrameTime = newArrivalTime;
                            }
                        }
                    }
                } else {
                    logger.addToLog(false, TAG, "event: " + newCalendarEvent.getEventId() + " has no resolved location, not adding to events manager");
                }
            } else {
                // An event moved out of the insert window is deleted from the events manager if
                // present, but stays in the queue.
                if (eventManager.contains(eventId)) {
                    success &= eventManager.pushChanges(newCalendarEvent, TSOEventChangeType.DELETE);
                    logger.addToLog(false, TAG, "event: " + newCalendarEvent.getEventId() + " too far in the future, deleting from events manager");
                }
                logger.addToLog(false, TAG, "event: " + newCalendarEvent.getEventId() + " too far in the future, not adding to events manager");
            }

            //send audit
            String meetingId = getMeetingIdFromEventId(eventId);
            TSOEventAuditObj tsoBeEventDataObj = TSOEventAuditObjectFactory.getTSOCalEventAuditObj(meetingId, newCalendarEvent, TSOEventChangeType.UPDATE);
            eventsAudit.sendAudit(tsoBeEventDataObj);
        } else {
            // An update for an event not in the queue fails without adding it.
            success = false;
            logger.addToLog(false, TAG, "trying to update an non existing event: " + eventId + ", ignoring");
        }
        return success;
    }


    //------------------------------------------------class utils------------------------------------------------

    /**
     * deletes all events whose end time has passed
     */
    private void cleanOldData() {
        // Deletes every event whose start plus duration is at or before now. Example: arrival
        // 10:00 with a 1 h duration is removed from 11:00 on; the deletes pass no context.
        List<TSOCalendarEvent> allEvents = calendarEvents.getAllEventsUnsorted();
        long currentTimeMillis = timerUtil.getCurrentTimeMillis();
        for (TSOCalendarEvent event : allEvents) {
            long eventEndTime = event.getArrivalTime() + event.getDuration();
            if (eventEndTime <= currentTimeMillis) {
                deleteTSOEvent(event.getEventId(), null);
            }
        }
    }

    /**
     * get meetings from calendar and add all of them who doesn't exist by meeting id
     * This method assumes the lock is on outside this call
     */
    private void getMeetingsFromCalendar(long start, long end, EventContext eventContext) {
        // A null result from the calendar is treated as no meetings; known meeting ids are
        // skipped, and addFromCalendar applies the window check.
        List<TSOCalendarMeeting> meetings = calendarsManager.getMeetings(start, end);
        if (meetings != null) {
            for (TSOCalendarMeeting meeting : meetings) {
                if (!meetingIdToMeeting.containsKey(meeting.getMeetingId())) {
                    addFromCalendar(meeting, eventContext);
                }
            }
        }
    }


    /**
     * @return true if we should add. false if its out of timeframe or already in known meetings by id
     */
    private boolean shouldAdd(TSOCalendarMeeting meeting) {
        // A meeting qualifies when its end is within the fetch window and its id is not already
        // known.
        return isInCalendarTimeFrame(meeting) && !meetingIdToMeeting.containsKey(meeting.getMeetingId());
    }

    private boolean isInCalendarTimeFrame(TSOCalendarMeeting meeting) {
        long currentTimeMillis = timerUtil.getCurrentTimeMillis();
        long endTime = meeting.getEndDate();
        // Both bounds are exclusive. Example: now day 0 with a one-week window, an end at day 3
        // qualifies, while an end exactly now or exactly at day 7 does not.
        return (endTime > currentTimeMillis && endTime < currentTimeMillis + this.calendarFetchTimeFrame);
    }

    /**
     * @return true if we should add. false if its out of timeframe or already in known events by id
     */
    private boolean shouldAdd(TSOCalendarEvent calendarEvent) {
        String id = calendarEvent.getEventId();
        // The event variant checks the in-memory queue by event id and computes the end as arrival
        // plus duration.
        return !calendarEvents.contains(id) && isInCalendarFetchTimeFrame(calendarEvent);
    }

    private boolean isInCalendarFetchTimeFrame(TSOCalendarEvent calendarEvent) {
        long currentTimeMillis = timerUtil.getCurrentTimeMillis();
        long endTime = calendarEvent.getArrivalTime() + calendarEvent.getDuration();
        return (endTime > currentTimeMillis && endTime < currentTimeMillis + calendarFetchTimeFrame);
    }

    // ------------------------------------------------resolving methods------------------------------------------------
    private TSOPlace resolveLocation(TSOCalendarEvent tsoCalendarEvent, EventContext eventContext) {

        // Resolves a meeting location on the EventsUtils executor and blocks until it finishes, so
        // the caller's lock is held for the whole resolve.
        ResultData<ResolvedLocationsResponse> resolvedLocationResponse = null;
        TSOPlace resolvedLocation = null;
        final String tsoCalendarEventEventId = tsoCalendarEvent.getEventId();
        Future<ResultData> callableResponse = EventsUtils.submit(new Callable<ResultData>() {
            @Override
            public ResultData call() {
                TSOPlace resolvedLocation = null;
                // Resolving needs the user's position, taken with the preferred accuracy and
                // maximum age, and a non-empty location field; if either is missing the task
                // returns null.
                ResultData<TSOPosition> userPositionResultData = locationProvider.getUserLocation(lowLocationAccuracy, highLocationMaxAge);
                ResultData<ResolvedLocationsResponse> resolvedLocationResponse=null;
                if (userPositionResultData != null && userPositionResultData.getResultCode().equals(ResultCode.SUCCESS) && userPositionResultData.getData()!=null) {
                    TSOPosition tsoPosition = userPositionResultData.getData();
                    TSOPlace userLocation = new TSOPlace(tsoPosition.getCoordinate().getLatitude(),tsoPosition.getCoordinate().getLongitude());
                    String meetingLocationField = tsoCalendarEvent.getMeetingLocationField();
                    logger.addToLog(false, TAG, "Sending term " + meetingLocationField + " to resolver");

                    if(meetingLocationField != null && !meetingLocationField.isEmpty()) {
                        List<AttendeeMeetingData> attendees = tsoCalendarEvent.getAttendees();
                        resolvedLocationResponse = resolver.resolveMeeting(meetingLocationField, userLocation, tsoCalendarEvent.getSubject(), tsoCalendarEvent.getArrivalTime(),
                                tsoCalendarEvent.getEndTime(), tsoCalendarEvent.getOrganizerEmail(), attendees, tsoCalendarEvent.isOrganizer(), tsoCalendarEvent.isAllDayEvent(),
                                tsoCalendarEvent.isRecurrent());
                    }
                    else{
                        logger.addToLog(false, TAG, "No meeting location field");
                    }

                    logger.addToLog(false, TAG, "resolver response for meetingLocationField= " + meetingLocationField + " was " + resolvedLocationResponse);
                    if(resolvedLocationResponse!=null && resolvedLocationResponse.getResultCode().equals(ResultCode.SUCCESS)) {
                        ResolvedLocationsResponse res = resolvedLocationResponse.getData();
                        List<ResolvedLocation> definiteResults = res.getDefiniteResults();
                        List<ResolvedLocation> plausibleResults = res.getPlausibleResults();
                        resolvedLocation = getSingleResolution(definiteResults, plausibleResults);
                    }
                }
                return resolvedLocationResponse;
            }
        },eventContext);

        try {
            // A null response, meaning no position or no location field, gives no place and
            // schedules no retry.
            resolvedLocationResponse = callableResponse.get();
            if (resolvedLocationResponse != null) {
                if (ResultCode.SUCCESS.equals(resolvedLocationResponse.getResultCode())) {
                    ResolvedLocationsResponse res = resolvedLocationResponse.getData();
                    List<ResolvedLocation> definiteResults = res.getDefiniteResults();
                    List<ResolvedLocation> plausibleResults = res.getPlausibleResults();
                    resolvedLocation = getSingleResolution(definiteResults, plausibleResults);
                    // On success any backoff state for the event is cleared, so a later failure
                    // starts again from the base wait.
                    if (failedResolveEventsToAttemptDelay.containsKey(tsoCalendarEventEventId)) {
                        failedResolveEventsToAttemptDelay.remove(tsoCalendarEventEventId);
                    }
                } else {
                    // schedule another resolve attempt with exponential backoff
                    IBackoffAlgorithm backoff = failedResolveEventsToAttemptDelay.get(tsoCalendarEventEventId);
                    // The first failure starts at the base wait of 5 minutes; each further failure
                    // calls nextInterval, growing the wait up to the 1-hour cap.
                    if (backoff == null) {
                        backoff = new TruncatedExponentialBackoffAlgorithmHelper(RE_RESOLVE_BASE_TIME_WAIT, RE_RESOLVE_MAX_TIME_WAIT);
                        failedResolveEventsToAttemptDelay.put(tsoCalendarEventEventId, backoff);
                    } else {
                        backoff.nextInterval();
                    }
                    // The retry alarm id includes the event id and the data carries it, so onAlarm
                    // can find the event for the retry.
                    alarmManager.setApproximateAlarm(this, RE_RESOLVE_ATTEMPT_ALERT, RE_RESOLVE_ATTEMPT_ALERT_ID + tsoCalendarEventEventId, tsoCalendarEventEventId, backoff.getCurrentInterval());
                }
            }
        } catch (InterruptedException| ExecutionException e) {
            // Interruption or a failure inside the task is logged and yields no place, without
            // scheduling a retry.
            logger.addToLog(true, TAG, "failed to resolve tsoCalendarEvent location : " + e.getMessage());
        }

        return resolvedLocation;
    }

    private TSOPlace getSingleResolution(List<ResolvedLocation> definiteResults, List<ResolvedLocation> plausibleResults) {
        TSOPlace singleLocation = null;
        // A place is returned only when there is exactly one definite result that has coordinates;
        // two definite matches, or only plausible ones, give null.
        if (definiteResults != null && definiteResults.size() == 1) {
            ResolvedLocation resolvedLocation = definiteResults.get(0);
            if (resolvedLocation != null) {
                if (resolvedLocation.getLocation() != null) {
                    singleLocation = new TSOPlace(resolvedLocation.getName(), new GeographicData(
                            new TSOCoordinate(resolvedLocation.getLocation().getLatitude(), resolvedLocation.getLocation().getLongitude())),
                            resolvedLocation.getAddress(), resolvedLocation.getPlaceID(), null);
                }
            }
        }

        return singleLocation;
    }


    // ------------------------------------------------event/meeting converters------------------------------------------------
    private String getMeetingIdFromEventId(String eventId) {
        return eventIdManager.getMeetingIdByEventId(eventId);
    }

    private String getEventIdFromMeetingId(String meetingId) {
        return eventIdManager.getEventIdByMeeting(meetingId);
    }

    // ------------------------------------------------utils------------------------------------------------

    private boolean sameMeeting(TSOCalendarMeeting meeting1, TSOCalendarMeeting meeting2) {
        // Each field is compared only when the first meeting has a value, so a null on the first
        // side matches anything on the second.
        String meeting1Organizer = meeting1.getOrganizerEmail();
        String meeting2Organizer = meeting2.getOrganizerEmail();
        if (meeting1Organizer != null && !meeting1Organizer.equals(meeting2Organizer)) {
            return false;
        }
        String meeting1Subject = meeting1.getSubject();
        String meeting2Subject = meeting2.getSubject();
        if (meeting1Subject != null && !meeting1Subject.equals(meeting2Subject)) {
            return false;
        }
        String meeting1Location = meeting1.getLocationField();
        String meeting2Location = meeting2.getLocationField();
        if (meeting1Location != null && !meeting1Location.equals(meeting2Location)) {
            return false;
        }
        //Different day but same time
        Long meeting1StartDate = meeting1.getStartDate();
        Calendar meeting1Calendar = Calendar.getInstance();
        meeting1Calendar.setTimeInMillis(meeting1StartDate);
        Long meeting2StartDate = meeting2.getStartDate();
        Calendar meeting2Calendar = Calendar.getInstance();
        meeting2Calendar.setTimeInMillis(meeting2StartDate);
        // Meetings at the same hour and minute on different days of the year count as different;
        // starts at any other hour or minute do not fail this check.
        if (meeting1Calendar.get(Calendar.HOUR) == meeting2Calendar.get(Calendar.HOUR) &&
                meeting1Calendar.get(Calendar.MINUTE) == meeting2Calendar.get(Calendar.MINUTE) &&
                meeting1Calendar.get(Calendar.DAY_OF_YEAR) != meeting2Calendar.get(Calendar.DAY_OF_YEAR)) {
            return false;
        }
        return true;
    }

    private boolean shouldUpdate(TSOCalendarMeeting meeting1, TSOCalendarMeeting meeting2) {
        String meeting1LocationField = meeting1.getLocationField();
        String meeting2LocationField = meeting2.getLocationField();
        String calendarId = meeting1.getCalendarId();
        String subject = meeting1.getSubject();
        // Any difference in the location field counts, including one side null; otherwise start
        // and end must match to the exact millisecond.
        if (meeting1LocationField != null && meeting2LocationField == null || meeting1LocationField == null && meeting2LocationField != null
                || (meeting1LocationField != null && !meeting1LocationField.equals(meeting2LocationField))) {
            logger.addToLog(false, TAG, "calendarId : " + calendarId + " found change in location field for meeting with subject: " + subject + ", old location: " + meeting1LocationField + " new location: " + meeting2LocationField);
            return true;
        }
        Long meeting1StartDate = meeting1.getStartDate();
        Long meeting2StartDate = meeting2.getStartDate();
        if (!meeting1StartDate.equals(meeting2StartDate)) {
            logger.addToLog(false, TAG, "calendarId : " + calendarId + " found change in start time for meeting with subject: " + subject + ", old time: " + meeting1StartDate + " new time: " + meeting2StartDate);
            return true;
        }
        Long meeting1EndDate = meeting1.getEndDate();
        Long meeting2EndDate = meeting2.getEndDate();
        if (!meeting1EndDate.equals(meeting2EndDate)) {
            logger.addToLog(false, TAG, "calendarId : " + calendarId + " found change in end time for meeting with subject: " + subject + ", old location: " + meeting1EndDate + " new location: " + meeting2EndDate);
            return true;
        }
        return false;
    }

    private boolean isEventUpToDate(TSOCalendarEvent calendarEvent, TSOCalendarMeeting meeting) {
        if (calendarEvent == null) {
            return false;
        }
        // Compares the event's location field and its start and end times with the meeting; a null
        // event is never up to date.
        String cacheLocation = calendarEvent.getMeetingLocationField();
        long cacheStart = calendarEvent.getArrivalTime();
        long cacheEnd = calendarEvent.getEndTime();

        String meetingLocation = meeting.getLocationField();

        if (meetingLocation != null && cacheLocation == null || meetingLocation == null && cacheLocation != null
                || (meetingLocation != null && !meetingLocation.equals(cacheLocation))) {
            return false;
        }
        //precision of one second
        if (Math.abs(cacheStart - meeting.getStartDate()) > 1000) {
            return false;
        }

        // Start and end each allow one second of difference: a start 800 ms off is still up to
        // date, while 1,500 ms off is not.
        if (Math.abs(cacheEnd - meeting.getEndDate()) > 1000) {
            return false;
        }

        return true;
    }

}
