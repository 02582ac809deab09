/*
 * Implements the public events API for BE and calendar events. Each request is validated, then
 * handed to BeManager or CalendarEventsManager, and stored events are converted back into
 * client-facing events through the client ids held by EventIdManager. A recurrent BE event is
 * expanded into instances whose ids are the parent id, "#", and a random UUID. The
 * parent-to-instance mapping lives in recurrentEventsMapping, is loaded from persistence at
 * construction, and is persisted again on every add, delete or series update. Trigger callbacks,
 * including the time triggers created for snoozes, become messages on the external message engine.
 * Each audited operation flushes its audit buffer before returning.
 */
package com.intel.wearable.platform.timeiq.events;

import com.intel.wearable.platform.timeiq.api.common.calendar.CalendarDetails;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.MessageType;
import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.events.BaseEvent;
import com.intel.wearable.platform.timeiq.api.events.BeEvent;
import com.intel.wearable.platform.timeiq.api.events.CalendarEvent;
import com.intel.wearable.platform.timeiq.api.events.IEvent;
import com.intel.wearable.platform.timeiq.api.events.RecurrenceDetails;
import com.intel.wearable.platform.timeiq.api.events.RecurrenceType;
import com.intel.wearable.platform.timeiq.api.events.TSOEventTriggeredMsg;
import com.intel.wearable.platform.timeiq.api.events.TSOEventType;
import com.intel.wearable.platform.timeiq.api.events.TSOEventsResponse;
import com.intel.wearable.platform.timeiq.api.events.UserActionType;
import com.intel.wearable.platform.timeiq.api.places.TSOPlaceBuilder;
import com.intel.wearable.platform.timeiq.api.places.datatypes.GeographicData;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.route.EtaRouteData;
import com.intel.wearable.platform.timeiq.api.route.IRouteData;
import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;
import com.intel.wearable.platform.timeiq.api.triggers.TriggerBuildException;
import com.intel.wearable.platform.timeiq.api.triggers.time.TimeTrigger;
import com.intel.wearable.platform.timeiq.common.calendar.ICalendarDetailsProviderModule;
import com.intel.wearable.platform.timeiq.common.factory.CommonClassPool;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.messagehandler.IExternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.messagehandler.IInternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.messagehandler.InnerMessageType;
import com.intel.wearable.platform.timeiq.common.messagehandler.MessageImpl;
import com.intel.wearable.platform.timeiq.common.preferences.ISdkDefaultPrefs;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.common.utils.time.PlacesTimeFormatUtil;
import com.intel.wearable.platform.timeiq.dbobjects.places.ManualPlaceSource;
import com.intel.wearable.platform.timeiq.events.audit.EventsAudit;
import com.intel.wearable.platform.timeiq.events.audit.TSOEventAuditObj;
import com.intel.wearable.platform.timeiq.events.audit.TSOEventAuditObjectFactory;
import com.intel.wearable.platform.timeiq.events.factory.EventsClassPool;
import com.intel.wearable.platform.timeiq.places.datatypes.AddPlaceMsg;
import com.intel.wearable.platform.timeiq.triggers.ITriggerListener;
import com.intel.wearable.platform.timeiq.triggers.ITriggersManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * Acts as the events API, as a listener for event updates from EventsManager, and as a trigger
 * listener registered under LISTENER_ID. All three roles share the same recurrence mapping and
 * audit manager.
 */
public class EventsEngineModule implements IEventsEngineModule, IEventUpdateListener, ITriggerListener {

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits in an int before widening. It is the
     * inclusive upper bound that validateDelayTime allows for a snooze delay.
     */
    private static final long ONE_DAY = 24 * 60 * 60 * 1000;
    /**
     * Update-type codes are produced by getUpdateTypes and consumed by the per-instance switch in
     * updateEvent. Only their distinctness matters. UPDATE_TYPE_UNKNOWN is never produced in this
     * class.
     */
    private final static int UPDATE_TYPE_DAY_OF_WEEK = 1;
    private final static int UPDATE_TYPE_DAY_OF_MONTH = 2;
    private final static int UPDATE_TYPE_MONTH_OF_YEAR = 3;
    private final static int UPDATE_TYPE_TIME = 4;
    private final static int UPDATE_TYPE_DURATION = 5;
    private final static int UPDATE_TYPE_INFORMATIONAL = 6;
    private final static int UPDATE_TYPE_LOCATION = 7;
    private final static int UPDATE_TYPE_UNKNOWN = 8;


    private static final String TAG = "EVENTS_" + EventsEngineModule.class.getSimpleName();
    /**
     * Key used both to register this module with the triggers manager and to add snooze triggers,
     * so those triggers are delivered back to onTrigger.
     */
    private static final String LISTENER_ID = "EVENTS_ENGINE";
    /**
     * Separates the parent id from the per-instance UUID in recurrent instance ids.
     * getParentEventId passes it to String.split as a regex, where "#" has no special meaning and
     * so matches literally.
     */
    private static final String ID_SPLITTER = "#";

    protected final BeManager beManager;
    protected final CalendarEventsManager calendarEventsManager;
    protected final EventsManager eventsManager;
    protected final TSOEventsSync eventsSync;
    protected final EventsAudit auditManager;
    protected final EventIdManager eventIdManager;
    protected final ICalendarDetailsProviderModule calendarDetailsProvider;

    protected final ITriggersManager triggersManager;
    protected final EventsPersistenceUtil persistenceUtil;
    protected final IExternalMessageEngine msgHandler;
    protected final IInternalMessageEngine internalMsgHandler;
    protected final ISdkDefaultPrefs sdkDefaultPrefs;
    protected final ITSOTimeUtil timeUtil;
    protected final ITSOLogger logger;
    /**
     * Parent event id mapped to that series' instance ids. Every change here is paired with the
     * matching persistenceUtil call, so the map and stored data stay in step.
     */
    protected Map<String, RecurrencePersistenceData> recurrentEventsMapping;

    /**
     * Holds every UserActionType value. It is built once and handed out unchanged for any event
     * id.
     */
    private Set<UserActionType> userActionOptionSet;

    /**
     * Resolves every collaborator from EventsClassPool, ClassFactory and CommonClassPool, then
     * delegates to the full constructor.
     */
    public EventsEngineModule() {
        this(EventsClassPool.getBeManager(), EventsClassPool.getCalendarEventsManager(), EventsClassPool.getEventsManager(),
                EventsClassPool.getTSOEventsSync(), EventsClassPool.getEventsAuditManager(),
                EventsClassPool.getEventIdManager(), EventsClassPool.getEventsPersistenceUtil(),
                ClassFactory.getInstance().resolve(ICalendarDetailsProviderModule.class),
                ClassFactory.getInstance().resolve(ITriggersManager.class),
                ClassFactory.getInstance().resolve(IExternalMessageEngine.class),
                ClassFactory.getInstance().resolve(IInternalMessageEngine.class),
                ClassFactory.getInstance().resolve(ISdkDefaultPrefs.class),
                ClassFactory.getInstance().resolve(ITSOTimeUtil.class), CommonClassPool.getTSOLogger());
    }

    /**
     * Fields are assigned before the recurrence mapping is loaded, because getPersistenceData
     * reads persistenceUtil. After loading, the module registers itself as an update listener on
     * eventsManager and as a trigger listener on triggersManager. The logger field is assigned
     * only after both registrations.
     */
    public EventsEngineModule(final BeManager beManager, final CalendarEventsManager calendarEventsManager,
                              final EventsManager eventsManager, final TSOEventsSync tsoEventsSync,
                              final EventsAudit eventsAudit, final EventIdManager eventIdManager,
                              final EventsPersistenceUtil eventsPersistenceUtil,
                              final ICalendarDetailsProviderModule calendarDetailsProvider, final ITriggersManager triggersManager,
                              final IExternalMessageEngine messageEngine, final IInternalMessageEngine internalMessageEngine,
                              final ISdkDefaultPrefs sdkDefaultPrefs, final ITSOTimeUtil timeUtil, final ITSOLogger tsoLogger) {
        this.persistenceUtil = eventsPersistenceUtil;
        this.sdkDefaultPrefs = sdkDefaultPrefs;
        this.eventIdManager = eventIdManager;
        this.calendarDetailsProvider = calendarDetailsProvider;
        this.triggersManager = triggersManager;
        this.eventsManager = eventsManager;
        this.beManager = beManager;
        this.calendarEventsManager = calendarEventsManager;
        this.eventsSync = tsoEventsSync;
        this.msgHandler = messageEngine;
        this.internalMsgHandler = internalMessageEngine;
        this.auditManager = eventsAudit;
        this.timeUtil = timeUtil;
        this.userActionOptionSet = getUserActions();
        // Rebuilds the in-memory recurrence mapping from persistence, so delete and update-all
        // calls made after a restart still find earlier series.
        this.recurrentEventsMapping = getPersistenceData();
        this.eventsManager.registerListener(this);
        this.triggersManager.addTriggerListener(LISTENER_ID, this);
        this.logger = tsoLogger;
    }

    /**
     * An invalid event returns the validation Result unchanged, with no audit. Otherwise the add
     * is submitted, and the code is SUCCESS unless a RuntimeException escapes the submission,
     * which gives GENERAL_EXCEPTION_WAS_THROWN. The result code computed inside the submitted work
     * does not reach the caller. The finally block flushes the audit on both paths.
     */
    @Override
    public Result addEvent(final IEvent event) {
        final Result validateResult = validateEvent(event);
        if (!validateResult.isSuccess()) {
            return validateResult;
        }

        ResultCode resultCode = ResultCode.SUCCESS;
        final EventContext eventContext = new EventContext();
        try {
            auditManager.auditMessage("addEvent : " + event.toString());
            handleAddEvent(event, eventContext);
        } catch (final RuntimeException e) {
            logger.addToLog(true, TAG, "Exception while adding event: " + e);
            resultCode = ResultCode.GENERAL_EXCEPTION_WAS_THROWN;
        } finally {
            auditManager.writeAudit();
        }

        final Result result = new Result(resultCode);
        return result;
    }

    /**
     * Packages the whole add as a Callable and passes it, with the caller's EventContext, to
     * EventsUtils.submit. The method then returns SUCCESS without reading the Callable's result.
     * That result is only written to the audit and the log at the end of call().
     */
    private ResultCode handleAddEvent(final IEvent event, final EventContext eventContext) {
        EventsUtils.submit(new Callable<ResultCode>() {
            @Override
            public ResultCode call() {
                final long start = timeUtil.getCurrentTimeMillis();
                ResultCode resultCode;
                final TSOEventType eventType = event.getEventType();

                switch (eventType) {
                    // BE only. Without recurrence details, a single addBe call is made. With them,
                    // the series is expanded into separate instances, each stored under its own
                    // id.
                    case BE: {
                        boolean beAddResult = true;
                        final BeEvent beEvent = (BeEvent) event;
                        final RecurrenceDetails rd = beEvent.getRecurrenceDetails();
                        // The `&=` on a flag that starts true makes beAddResult equal to whichever
                        // add call runs.
                        if (rd == null) {
                            logger.addToLog(false, TAG, "got addEvent with id: " + event.getId());
                            beAddResult &= beManager.addBe(beEvent, eventContext);
                        } else {
                            final String parentEventId = beEvent.getId();

                            // Computes every instance start time from the arrival time and the
                            // recurrence rule. Each start time yields one stored instance.
                            final List<Long> startTimes = EventsUtils.calculateStartTimesForRecurrence(beEvent.getArrivalTime(), rd);
                            final List<String> recurrentIds = new ArrayList<>(startTimes.size());
                            final Set<BeEvent> eventsToAdd = new HashSet<>();
                            for (final Long startTime : startTimes) {
                                // Example: parent "abc" with three start times gives
                                // "abc#<uuid1>", "abc#<uuid2>" and "abc#<uuid3>". getParentEventId
                                // later maps any of them back to "abc".
                                final String eventId = parentEventId + ID_SPLITTER + UUID.randomUUID().toString();
                                recurrentIds.add(eventId);
                                // Each instance is a copy of the parent event. Only the arrival
                                // time and id are replaced, and the recurrence details are kept.
                                final BeEvent recurrentEvent = (BeEvent) new BeEvent.BeEventBuilder(beEvent).arrivalTime(startTime).id(eventId).build();
                                eventsToAdd.add(recurrentEvent);
                            }

                            logger.addToLog(false, TAG, "got add recurrent Event with ids: " + recurrentIds);
                            // All instances go to the manager in one addBes call, sharing the same
                            // EventContext.
                            beAddResult &= beManager.addBes(eventsToAdd, eventContext);

                            // The mapping is stored under the parent id in memory and in
                            // persistence. It is written even when addBes returns false.
                            final RecurrencePersistenceData persistenceData = new RecurrencePersistenceData(parentEventId, recurrentIds);
                            recurrentEventsMapping.put(parentEventId, persistenceData);
                            persistenceUtil.addToPersistence(persistenceData);
                        }

                        // Only on a successful add is the event's location sent as an ADD_PLACE
                        // internal message, marked with ManualPlaceSource.RECENT.
                        if (beAddResult) {
                            resultCode = ResultCode.SUCCESS;
                            final TSOPlace beLocation = beEvent.getLocation();
                            final TSOPlace tsoPlace = new TSOPlace(beLocation.getName(), new GeographicData(beLocation.getCoordinate(), null),
                                    beLocation.getAddressData(), beEvent.getLocation().getPlaceId(), ManualPlaceSource.RECENT);

                            final MessageImpl<InnerMessageType, AddPlaceMsg> msg = new MessageImpl<>(InnerMessageType.ADD_PLACE, new AddPlaceMsg(tsoPlace));
                            internalMsgHandler.addMessage(msg);
                        } else {
                            resultCode = ResultCode.ERROR_FAILED_TO_ADD_EVENT;
                        }
                    }
                    break;
                    // Calendar events cannot be added through this path. The type is recognised,
                    // but the result is always ERROR_FAILED_TO_ADD_EVENT.
                    case CALENDAR: {
                        resultCode = ResultCode.ERROR_FAILED_TO_ADD_EVENT;
                        logger.addToLog(true, TAG, "Addition of calendar event through SDK is currently unsupported");
                    }
                    break;
                    default: {
                        resultCode = ResultCode.ERROR_FAILED_TO_ADD_EVENT;
                        logger.addToLog(true, TAG, "Trying to add an event of unknown type - Failed!");
                    }
                }
                auditManager.auditMessage("resultCode: " + resultCode.toString());
                long end = timeUtil.getCurrentTimeMillis();
                logger.addToLog(false, TAG, "Adding event took: " + (end - start) + " milliseconds");
                return resultCode;
            }
        }, eventContext);

        return ResultCode.SUCCESS;
    }

    /**
     * Looks the client id up in beManager first, then in calendarEventsManager. The stored event
     * is converted back to a client event, and SUCCESS is set only when that conversion returns
     * non-null. Invalid ids return their validation code with null data. RuntimeExceptions are not
     * caught here, but the audit is still flushed.
     */
    @Override
    public ResultData<IEvent> getEvent(final String eventId) {

        ResultCode resultCode = ResultCode.ERROR_EVENT_ID_NOT_FOUND;
        IEvent convertedEvent = null;
        final String clientEventId = eventId;

        final Result idValidation = validateEventId(eventId);
        if (!idValidation.isSuccess()) {
            resultCode = idValidation.getResultCode();
        } else {
            try{
                auditManager.auditMessage("getEvent : " + clientEventId);
                TSOEvent tsoEvent = beManager.getEventByClientId(clientEventId);
                if (tsoEvent == null) {
                    tsoEvent = calendarEventsManager.getEventByClientId(clientEventId);
                    if (tsoEvent == null) {
                        logger.addToLog(true, TAG, "Couldn't find an event with id: " + clientEventId);
                        resultCode = ResultCode.ERROR_EVENT_ID_NOT_FOUND;
                    }
                }

                // convert event to proper result; null while the event's client id is not (or no longer) mapped
                convertedEvent = convertEvent(tsoEvent);
                if (convertedEvent != null) {
                    resultCode = ResultCode.SUCCESS;
                    auditManager.auditMessage("gotEvent: " + convertedEvent.getId());
                }
            }finally {
                auditManager.writeAudit();
            }
        }
        final ResultData resultData = new ResultData<>(resultCode, convertedEvent);
        return resultData;
    }

    @Override
    public Result deleteEvent(final String eventId) {
        return deleteEvent(eventId, /* applyToAllInstances */ false);
    }

    /**
     * Without a mapping for the parent id, the event must exist in beManager under either the
     * given id or the parent id. Otherwise ERROR_EVENT_ID_NOT_FOUND is returned. A single delete
     * removes one instance and trims the mapping. Deleting all instances requires a mapping and
     * removes every listed instance. Example: with "abc" mapped to [abc#u1, abc#u2], deleting
     * "abc#u1" leaves [abc#u2] and updates persistence. Deleting "abc#u2" afterwards empties the
     * entry, which is then removed.
     */
    @Override
    public Result deleteEvent(final String eventId, final boolean applyToAllInstances) {

        final Result validateEventId = validateEventId(eventId);
        if (!validateEventId.isSuccess()) {
            return validateEventId;
        }
        ResultCode deleteResultCode = ResultCode.SUCCESS;
        final EventContext eventContext = new EventContext();
        try {
            // Wall-clock time here only feeds the duration log line.
            final long start = System.currentTimeMillis();
            auditManager.auditMessage("deleteEvent : " + eventId);

            // extract parent event id
            final String parentEventId = getParentEventId(eventId);
            // A missing entry means either a non-recurrent event or an unknown id. The two are
            // told apart by the beManager lookups that follow.
            final RecurrencePersistenceData recurrenceData = recurrentEventsMapping.get(parentEventId);
            if (recurrenceData == null) {
                // non recurrent event, or a recurrent event addressed by an instance id
                if (beManager.getEventByClientId(eventId) == null && beManager.getEventByClientId(parentEventId) == null) {
                    // could not find event by parent id or instance id
                    deleteResultCode = ResultCode.ERROR_EVENT_ID_NOT_FOUND;
                    // Returning inside the try still runs the finally block, so the audit is
                    // flushed on this path too.
                    final Result result = new Result(deleteResultCode);
                    return result;
                }
            }
            // The single-instance path calls deleteBe with the exact id given. Only the mapping
            // bookkeeping uses the parent id.
            if (!applyToAllInstances) {
                final boolean deleted = beManager.deleteBe(eventId, eventContext);
                if (!deleted) {
                    deleteResultCode = ResultCode.ERROR_EVENT_DELETION_FAILED;
                }

                if (recurrenceData != null) {
                    recurrenceData.removeInstance(eventId);
                    // An empty series drops both the map entry and the persisted record. A
                    // non-empty one is written back with the instance removed.
                    if (recurrenceData.isEmpty()) {
                        recurrentEventsMapping.remove(parentEventId);
                        persistenceUtil.removeFromPersistence(recurrenceData);
                    } else {
                        persistenceUtil.updatePersistence(recurrenceData);
                    }
                }
            } else {// trying to delete all instances
                // check if parent id exists - if not, then it was not a recurrable event or we can't find its data
                if (recurrenceData == null) {
                    // tried to perform recurrent query for a non recurrent event
                    deleteResultCode = ResultCode.ERROR_CANNOT_EXECUTE_RECURRENT_OPERATION_ON_NON_RECURRENT_EVENT;
                } else {
                    // Copies the instance ids into a set for the bulk deleteBes call. Duplicate
                    // ids collapse to one.
                    final Set<String> recurrentIds = new HashSet<>();
                    for (final String recurrentId : recurrenceData.getRecurrentIds()) {
                        recurrentIds.add(recurrentId);
                    }
                    final boolean deleted = beManager.deleteBes(recurrentIds, eventContext);
                    if (!deleted) {
                        deleteResultCode = ResultCode.ERROR_EVENT_DELETION_FAILED;
                    }
                    // The mapping and persisted record are removed even when deleteBes reports
                    // failure. In that case the result is still ERROR_EVENT_DELETION_FAILED.
                    recurrentEventsMapping.remove(parentEventId);
                    persistenceUtil.removeFromPersistence(recurrenceData);

                }
            }
            auditManager.auditMessage("resultCode: " + deleteResultCode);
            final long end = System.currentTimeMillis();
            logger.addToLog(false, TAG, "delete event took: " + (end - start) + " milliseconds");
        } catch (final RuntimeException e) {
            logger.addToLog(true, TAG, "Exception while deleting event: " + e);
            deleteResultCode = ResultCode.GENERAL_EXCEPTION_WAS_THROWN;
        } finally {
            auditManager.writeAudit();
        }
        final Result result = new Result(deleteResultCode);
        return result;
    }

    @Override
    public Result updateEvent(final IEvent event) {
        return updateEvent(event, /* applyToAllInstances */ false);
    }

    /**
     * After validation, only BE events are handled. A single update requires the exact id to be
     * stored and calls updateBe once. An all-instances update requires recurrence details and a
     * mapping under the parent id. It then rebuilds every instance from its stored copy, applying
     * only the kinds of change that getUpdateTypes detects. Whenever the location changed and the
     * result is SUCCESS, an ADD_PLACE message follows. RuntimeExceptions become
     * GENERAL_EXCEPTION_WAS_THROWN, and the audit is flushed in finally.
     */
    @Override
    public Result updateEvent(final IEvent event, final boolean applyToAllInstances) {

        final Result validateResult = validateEvent(event);
        if (!validateResult.isSuccess()) {
            return validateResult;
        }

        // Starts as null. Every switch branch and early return assigns a value before the value is
        // read.
        ResultCode resultCode = null;
        final EventContext eventContext = new EventContext();
        boolean isLocationChanged = false;
        try {
            final long start = System.currentTimeMillis();
            auditManager.auditMessage("updateEvent : " + event.toString());
            final TSOEventType eventType = event.getEventType();

            switch (eventType) {
                case BE: {
                    final BeEvent beEvent = (BeEvent) event;
                    final String eventId = event.getId();
                    final String parentEventId = getParentEventId(eventId);
                    final RecurrenceDetails rd = beEvent.getRecurrenceDetails();
                    // This existence check runs only for non-recurrent input. Recurrent input is
                    // checked later against the mapping or the exact id.
                    if (rd == null) {
                        // non recurrent event
                        if (beManager.getEventByClientId(eventId) == null && beManager.getEventByClientId(parentEventId) == null) {
                            // could not find event by parent id or instance id
                            resultCode = ResultCode.ERROR_EVENT_ID_NOT_FOUND;
                            final Result result = new Result(resultCode);
                            return result;
                        }
                    }
                    boolean beUpdateSuccess = true;
                    if (!applyToAllInstances) {
                        // get old event from db
                        final TSOBeEvent existingEvent = beManager.getEventByClientId(beEvent.getId());
                        // A single-instance update needs the exact id to be stored. A parent id
                        // alone fails here even when its series exists.
                        if (existingEvent == null) {
                            resultCode = ResultCode.ERROR_EVENT_ID_NOT_FOUND;
                            final Result result = new Result(resultCode);
                            return result;
                        }
                        // Location counts as changed only when a new location is given and its
                        // coordinate differs from the stored one. The stored event's location is
                        // dereferenced.
                        isLocationChanged = beEvent.getLocation() != null && !beEvent.getLocation().getCoordinate().equals(existingEvent.getLocation().getCoordinate());
                        logger.addToLog(false, TAG, "updating " + beEvent.getId());
                        beUpdateSuccess = beManager.updateBe(beEvent, eventContext);
                    } else {
                        // Updating all instances is rejected when the new event has no recurrence
                        // details, even if the id belongs to a stored series.
                        if (rd == null) {
                            resultCode = ResultCode.ERROR_CANNOT_EXECUTE_RECURRENT_OPERATION_ON_NON_RECURRENT_EVENT;
                            logger.addToLog(true, TAG, "trying to update all instance on a single instance event " + beEvent.getId());
                            final Result result = new Result(resultCode);
                            return result;
                        }
                        final long newTime = event.getArrivalTime();
                        // Calendar.getInstance uses the default time zone and locale. All field
                        // extraction and adjustment below is therefore in local time.
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(newTime);

                        final long newDuration = event.getDuration();
                        final int newMinutes = calendar.get(Calendar.MINUTE);
                        final int newHourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
                        final int newDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                        final int newDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                        final int newMonthOfYear = calendar.get(Calendar.MONTH);
                        RecurrenceDetails newRecurrenceDetails = rd;
                        final String newSubject = event.getSubject();
                        final String newDescription = event.getDescription();
                        final TSOPlace newLocation = event.getLocation();

                        // align the recurrence details with the new arrival date
                        if (rd != null && rd.getRecurrenceType().equals(RecurrenceType.WEEKLY) && rd.getDaysOfWeek().size() == 1) {
                            // A weekly rule with exactly one day follows the new arrival day.
                            // Example: a Monday-only series updated to a Wednesday arrival becomes
                            // Wednesday-only. Weekly rules with several days keep their list.
                            newRecurrenceDetails = new RecurrenceDetails.RecurrenceDetailsBuilder(rd).daysOfWeek(newDayOfWeek).build();
                        }
                        // A monthly rule takes its day of month from the new arrival date.
                        if (rd != null && rd.getRecurrenceType().equals(RecurrenceType.MONTHLY)) {
                            newRecurrenceDetails = new RecurrenceDetails.RecurrenceDetailsBuilder(rd).dayOfMonth(newDayOfMonth).build();
                        }
                        // A yearly rule takes both day of month and month from the new arrival
                        // date. Months are 0-based, as in Calendar.MONTH.
                        if (rd != null && rd.getRecurrenceType().equals(RecurrenceType.YEARLY)) {
                            newRecurrenceDetails = new RecurrenceDetails.RecurrenceDetailsBuilder(rd).dayOfMonth(newDayOfMonth).monthOfYear(newMonthOfYear).build();
                        }

                        // Looked up by parent id, so either the parent id or any instance id
                        // selects the whole series.
                        final RecurrencePersistenceData persistenceData = recurrentEventsMapping.get(parentEventId);

                        // Computed once against a single reference event, then applied identically
                        // to every instance.
                        final List<Integer> updateTypes = getUpdateTypes(event);
                        // A missing mapping makes the update fail without touching any instance.
                        if (persistenceData == null) {
                            beUpdateSuccess = false;
                        } else {
                            // rebuild and update each instance of the series
                            for (final String recurrentId : persistenceData.getRecurrentIds()) {
                                // Each instance starts from its own stored arrival time. Only the
                                // fields named in updateTypes move, so instances keep their
                                // relative dates.
                                final TSOBeEvent existingBe = beManager.getEventByClientId(recurrentId);
                                if (existingBe != null) {
                                    // Resetting the shared Calendar from the instance time clears
                                    // any adjustment left from the previous instance.
                                    calendar.setTimeInMillis(existingBe.getArrivalTime());
                                    final BeEvent tempBeEvent = (BeEvent) convertEvent(existingBe);
                                    BeEvent.BeEventBuilder builder = new BeEvent.BeEventBuilder(tempBeEvent);
                                    // The list follows getUpdateTypes' order: time first, then
                                    // duration, then the date shifts. Day shifts therefore check
                                    // "in the future" against the new hour and minute.
                                    for (final Integer updateType : updateTypes) {

                                        switch (updateType) {
                                            // Calendar.set(DAY_OF_WEEK) moves within the same
                                            // week, as the locale defines it. Example: an instance
                                            // on Monday 09:00 moved to Wednesday lands two days
                                            // later. If that is before now, one week is added.
                                            case UPDATE_TYPE_DAY_OF_WEEK:
                                                final long now = timeUtil.getCurrentTimeMillis();
                                                calendar.set(Calendar.DAY_OF_WEEK, newDayOfWeek);
                                                // boost up the week day so the day of week will be in the future.
                                                if (calendar.getTimeInMillis() < now) {
                                                    calendar.add(Calendar.WEEK_OF_YEAR, 1);
                                                }
                                                builder.recurrenceDetails(newRecurrenceDetails);
                                                break;

                                            // Example: an instance on 10 March moved to day 5
                                            // lands on 5 March. If 5 March is past, it becomes 5
                                            // April. A day larger than the month's length rolls
                                            // over under Calendar's default lenient mode.
                                            case UPDATE_TYPE_DAY_OF_MONTH:

                                                final long now2 = timeUtil.getCurrentTimeMillis();

                                                calendar.set(Calendar.DAY_OF_MONTH, newDayOfMonth);

                                                // boost up the Month day so the day of Month will be in the future.
                                                if (calendar.getTimeInMillis() < now2) {
                                                    calendar.add(Calendar.MONTH, 1);
                                                }
                                                builder.recurrenceDetails(newRecurrenceDetails);
                                                break;

                                            // Month and day are both set before the past check. A
                                            // past date is pushed one year ahead.
                                            case UPDATE_TYPE_MONTH_OF_YEAR:
                                                final long now3 = timeUtil.getCurrentTimeMillis();
                                                calendar.set(Calendar.MONTH, newMonthOfYear);
                                                calendar.set(Calendar.DAY_OF_MONTH, newDayOfMonth);
                                                // boost up the Year so the date will be in the future.
                                                if (calendar.getTimeInMillis() < now3) {

                                                    calendar.add(Calendar.YEAR, 1);
                                                }
                                                builder.recurrenceDetails(newRecurrenceDetails);
                                                break;

                                            // Only hour and minute change. The instance keeps its
                                            // date, and seconds and milliseconds stay as stored.
                                            case UPDATE_TYPE_TIME:
                                                calendar.set(Calendar.HOUR_OF_DAY, newHourOfDay);
                                                calendar.set(Calendar.MINUTE, newMinutes);
                                                break;
                                            case UPDATE_TYPE_DURATION:
                                                builder.duration(newDuration);
                                                break;
                                            // May be present twice, once for a description change
                                            // and once for a subject change. Each pass copies both
                                            // fields from the new event.
                                            case UPDATE_TYPE_INFORMATIONAL:
                                                builder.description(newDescription);
                                                builder.subject(newSubject);
                                                break;
                                            case UPDATE_TYPE_LOCATION:
                                                builder.location(newLocation);
                                                break;
                                            default:
                                                break;
                                        }


                                    }
                                    // The arrival time is always rewritten from the Calendar, even
                                    // when no date or time type applied. In that case the value
                                    // equals the stored time.
                                    builder.arrivalTime(calendar.getTimeInMillis());
                                    final BeEvent updatedBe = (BeEvent) builder.build();

                                    // update the be via the beManager
                                    beUpdateSuccess &= beManager.updateBe(updatedBe, eventContext);

                                } else {
                                    // An instance listed in the mapping but absent from beManager
                                    // marks the whole update as failed. The remaining instances
                                    // are still processed.
                                    logger.addToLog(true, TAG, "Unable to find a be event in the beManager for a known recurrent instance id: " + recurrentId);
                                    beUpdateSuccess = false;
                                }
                            }
                        }
                        // For a series, the location flag comes from the detected update types
                        // rather than from the single-instance comparison.
                        isLocationChanged = updateTypes.contains(UPDATE_TYPE_LOCATION);
                    }

                    resultCode = beUpdateSuccess ? ResultCode.SUCCESS : ResultCode.ERROR_FAILED_TO_UPDATE_EVENT;

                }
                break;
                case CALENDAR: {
                    resultCode = ResultCode.ERROR_FAILED_TO_UPDATE_EVENT;
                    logger.addToLog(true, TAG, "Update of calendar event through SDK is currently unsupported");
                }
                break;
                default: {
                    resultCode = ResultCode.ERROR_FAILED_TO_UPDATE_EVENT;
                    logger.addToLog(true, TAG, "Trying to update an event of unknown type - Failed!");
                }
            }

            // add to places if location is a new location compared to the already update event.
            if (resultCode.equals(ResultCode.SUCCESS) && isLocationChanged) {
                // Builds a place from the new location's name, address and coordinate, marked
                // RECENT, and sends it as an ADD_PLACE internal message.
                final TSOPlace eventLocation = event.getLocation();
                final TSOPlace newLocation = new TSOPlaceBuilder().setName(eventLocation.getName()).setAddressData(eventLocation.getAddressData()).setCenter(eventLocation.getCoordinate()).setManualPlaceSource(ManualPlaceSource.RECENT).build();
                final MessageImpl<InnerMessageType, AddPlaceMsg> msg = new MessageImpl<>(InnerMessageType.ADD_PLACE, new AddPlaceMsg(newLocation));
                internalMsgHandler.addMessage(msg);
            }

            auditManager.auditMessage("resultCode: " + resultCode.toString());
            final long end = System.currentTimeMillis();

            logger.addToLog(false, TAG, "update event took: " + (end - start) + " milliseconds");
        } catch (final RuntimeException e) {
            logger.addToLog(true, TAG, "Exception while updating event: " + e);
            resultCode = ResultCode.GENERAL_EXCEPTION_WAS_THROWN;
        } finally {
            auditManager.writeAudit();
        }
        final Result result = new Result(resultCode);
        return result;
    }

    /**
     * Picks the reference event: the exact id if stored, otherwise the first instance of a series
     * stored under that id as parent. With no reference event the list is empty. An all-instances
     * update then rewrites each instance unchanged. Date changes count only for matching rule
     * types. Example: weekly, stored Monday 3rd at 09:00, new Wednesday 5th at 09:00 yields only
     * DAY_OF_WEEK. The day-of-month difference is ignored because the rule is weekly.
     */
    private List<Integer> getUpdateTypes(final IEvent newEvent) {
        final List<Integer> updateTypes = new ArrayList<>();

        //check if event id is part or all series.
        TSOBeEvent existingBe = beManager.getEventByClientId(newEvent.getId());
        // An instance id that is not stored has no mapping under its full id, so it also yields an
        // empty list.
        if (existingBe == null) {
            final RecurrencePersistenceData persistenceData = recurrentEventsMapping.get(newEvent.getId());
            if (persistenceData != null && !persistenceData.isEmpty()) {
                final String firstId = persistenceData.getRecurrentIds().get(0);
                existingBe = beManager.getEventByClientId(firstId);
            }
        }

        // New and existing times are broken into fields in local time. Only hour, minute, weekday,
        // day of month and month are compared.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(newEvent.getArrivalTime());
        int newHourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        int newMinutes = calendar.get(Calendar.MINUTE);
        int newDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        int newDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        int newMonthOfYear = calendar.get(Calendar.MONTH);

        if (existingBe != null) {
            calendar = Calendar.getInstance();
            calendar.setTimeInMillis(existingBe.getArrivalTime());
            final int existingHourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
            final int existingMinutes = calendar.get(Calendar.MINUTE);
            final int existingDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            final int existingDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            final int existingMonthOfYear = calendar.get(Calendar.MONTH);
            final RecurrenceDetails existingRecurrentDetails = existingBe.getRecurrenceDetails();
            //first check time.
            if (newHourOfDay != existingHourOfDay || newMinutes != existingMinutes) {
                // Changing only seconds or milliseconds does not count as a time change.
                updateTypes.add(UPDATE_TYPE_TIME);
            }

            if (newEvent.getDuration() != existingBe.getDuration()) {
                updateTypes.add(UPDATE_TYPE_DURATION);
            }

            // Weekday changes count only when the stored event's own recurrence details are
            // WEEKLY.
            if (newDayOfWeek != existingDayOfWeek && (existingRecurrentDetails != null && existingRecurrentDetails.getRecurrenceType().equals(RecurrenceType.WEEKLY))) {
                updateTypes.add(UPDATE_TYPE_DAY_OF_WEEK);
            }

            // Day-of-month changes count for MONTHLY and YEARLY rules. Month changes count only
            // for YEARLY.
            if (newDayOfMonth != existingDayOfMonth && (existingRecurrentDetails != null && (existingRecurrentDetails.getRecurrenceType().equals(RecurrenceType.MONTHLY) ||
                    (existingRecurrentDetails.getRecurrenceType().equals(RecurrenceType.YEARLY))))) {
                updateTypes.add(UPDATE_TYPE_DAY_OF_MONTH);
            }

            if (newMonthOfYear != existingMonthOfYear && (existingRecurrentDetails != null && existingRecurrentDetails.getRecurrenceType().equals(RecurrenceType.YEARLY))) {
                updateTypes.add(UPDATE_TYPE_MONTH_OF_YEAR);
            }

            // The stored location's coordinate is compared with equals. A null new location means
            // "no change".
            if (newEvent.getLocation() != null && !newEvent.getLocation().getCoordinate().equals(existingBe.getLocation().getCoordinate())) {
                updateTypes.add(UPDATE_TYPE_LOCATION);
            }


            // Null description or subject means "no change". Either difference adds
            // UPDATE_TYPE_INFORMATIONAL, so it can appear twice.
            if (newEvent.getDescription() != null && !newEvent.getDescription().equals(existingBe.getDescription())) {
                updateTypes.add(UPDATE_TYPE_INFORMATIONAL);
            }
            if (newEvent.getSubject() != null && !newEvent.getSubject().equals(existingBe.getSubject())) {
                updateTypes.add(UPDATE_TYPE_INFORMATIONAL);
            }


        }


        return updateTypes;
    }

    /**
     * Returns whatever eventsManager holds for the type, always with SUCCESS. Events that cannot
     * be converted, such as a BE event with no client id, are dropped silently.
     */
    @Override
    public ResultData<TSOEventsResponse> getCurrentEvents(final TSOEventType eventType) {
        final ResultCode resultCode = ResultCode.SUCCESS;
        final List<ITSOEvent> eventsList = eventsManager.getEvents(eventType);
        final List<IEvent> convertedEventsList = convertEventsList(eventsList);
        final ResultData<TSOEventsResponse> resultData = new ResultData<TSOEventsResponse>(resultCode, new TSOEventsResponse(convertedEventsList));
        return resultData;
    }

    /**
     * A null or empty list is rejected up front. A null element aborts the whole call, discarding
     * events already gathered. A type listed twice is fetched twice, so its events appear twice.
     */
    @Override
    public ResultData<TSOEventsResponse> getCurrentEvents(final List<TSOEventType> eventTypes) {
        if (eventTypes == null) {
            return new ResultData<>(ResultCode.ERROR_EVENT_TYPE_LIST_NULL, null);
        }
        if (eventTypes.isEmpty()) {
            return new ResultData<>(ResultCode.ERROR_EVENT_TYPE_LIST_EMPTY, null);
        }
        final ResultCode resultCode = ResultCode.SUCCESS;
        final List<ITSOEvent> eventsList = new ArrayList<>();
        for (final TSOEventType eventType : eventTypes) {
            if (eventType == null) {
                return new ResultData<>(ResultCode.ERROR_EVENT_TYPE_IS_NULL, null);
            }
            eventsList.addAll(eventsManager.getEvents(eventType));
        }
        final List<IEvent> convertedEventsList = convertEventsList(eventsList);
        final ResultData<TSOEventsResponse> resultData = new ResultData<>(resultCode, new TSOEventsResponse(convertedEventsList));
        return resultData;
    }

    @Override
    public ResultData<TSOEventsResponse> getEventsByDates(final TSOEventType eventType, final long startTimeFrame, final long endTimeFrame) {
        return getEventsByDatesInner(null, eventType, startTimeFrame, endTimeFrame);
    }

    /**
     * A null calendar list is rejected here, unlike the overload without calendar ids, which
     * passes null on deliberately.
     */
    @Override
    public ResultData<TSOEventsResponse> getEventsByDates(final List<String> calendarsIds, final TSOEventType eventType, final long startTimeFrame, final long endTimeFrame) {
        if (calendarsIds == null) {
            logger.addToLog(true, TAG, "calendar list is null");
            final ResultData result = new ResultData<TSOEventsResponse>(ResultCode.ERROR_EVENT_CALENDAR_IDS_NULL, "calendar list is null", null);
            return result;
        }
        return getEventsByDatesInner(calendarsIds, eventType, startTimeFrame, endTimeFrame);
    }

    /**
     * Validates in order: type, then times, then calendar ids, and the first failure wins.
     * Returned events are the converted ones. If any were dropped, the code becomes
     * ERROR_NOT_ALL_EVENTS_IN_TIME_FRAME_WERE_FETCHED while the partial list is still returned.
     * Example: 5 BE events found and 4 converted gives that error with 4 events.
     */
    private ResultData<TSOEventsResponse> getEventsByDatesInner(final List<String> calendarsId, final TSOEventType eventType, final long startTime, final long endTime) {
        Result validation = validateEventType(eventType);
        if (!validation.isSuccess()) {
            return new ResultData<TSOEventsResponse>(validation.getResultCode(), null);
        }
        validation = validateTimes(startTime, endTime);
        if (!validation.isSuccess()) {
            return new ResultData<TSOEventsResponse>(validation.getResultCode(), null);
        }

        validation = validateCalendarsList(calendarsId, eventType);
        if (!validation.isSuccess()) {
            return new ResultData<TSOEventsResponse>(validation.getResultCode(), null);
        }

        List<ITSOEvent> events = null;
        ResultCode resultCode = ResultCode.SUCCESS;
        new Date(startTime);
        // Only BE and CALENDAR are served. Any other type leaves events null, which gives
        // ERROR_UNSUPPORTED_EVENT_TYPE with an empty list.
        switch (eventType) {
            case BE:
                events = new ArrayList<>();
                events.addAll(beManager.getEventsByDates(startTime, endTime));
                break;
            case CALENDAR:
                events = new ArrayList<>();
                events.addAll(calendarEventsManager.getEventsByDates(calendarsId, startTime, endTime));
                break;
            default: // unsupported type, so events stays null
        }

        List<IEvent> convertedEventsList = new ArrayList<>();
        if (events != null) {
            convertedEventsList = convertEventsList(events);
            if (convertedEventsList.size() != events.size()) {
                resultCode = ResultCode.ERROR_NOT_ALL_EVENTS_IN_TIME_FRAME_WERE_FETCHED;
            }
        } else {
            resultCode = ResultCode.ERROR_UNSUPPORTED_EVENT_TYPE;
        }

        final ResultData<TSOEventsResponse> resultData = new ResultData<>(resultCode, new TSOEventsResponse(convertedEventsList));
        return resultData;
    }

    /**
     * The event id is not consulted. Every id gets the same full set.
     */
    @Override
    public ResultData<Set<UserActionType>> getUserActionOptions(String clientEventId) {
        ResultData<Set<UserActionType>> resultData = new ResultData<>(ResultCode.SUCCESS, userActionOptionSet);
        return resultData;
    }

    @Override
    public Result chosenUserAction(final String eventId, final UserActionType userAction) {
        return chosenUserAction(eventId, userAction, 0);
    }

    /**
     * Checks the id, then the action, then the delay, returning the first failing Result.
     * OK_GOT_IT, GO_NOW and DISMISS are only audited and logged. TIME_SNOOZE schedules a trigger
     * that later re-sends the event. A value not named in the switch returns SUCCESS with no
     * further action.
     */
    @Override
    public Result chosenUserAction(final String eventId, final UserActionType userAction, final long delayInMillis) {

        final Result eventIdValidation = validateEventId(eventId);
        if (!eventIdValidation.isSuccess()) {
            return eventIdValidation;
        }

        final Result userActionValidation = validateUserAction(userAction);
        if (!userActionValidation.isSuccess()) {
            return userActionValidation;
        }
        final Result delayValidation = validateDelayTime(delayInMillis);
        if (!delayValidation.isSuccess()) {
            return delayValidation;
        }
        // The structured user-choice audit is sent before any action is carried out, so it is
        // recorded even when snooze creation fails.
        auditUserChoice(eventId, userAction, delayInMillis);
        switch (userAction) {
            case OK_GOT_IT:
            case GO_NOW:
            case DISMISS:
                auditManager.auditMessage("User chose action : " + userAction + " for event: " + eventId);
                logger.addToLog(false, TAG, "User chose action : " + userAction + " for event: " + eventId);
                break;
            case TIME_SNOOZE:
                // A delay of 0 passes validation, giving a trigger at the current time.
                final boolean triggerCreated = createTimeBasedTrigger(eventId, delayInMillis);
                if (triggerCreated) {
                    // Minutes use integer division. Example: 90,000 ms is reported as "1 min".
                    auditManager.auditMessage("User chose action : " + userAction + " with delay: " + (delayInMillis / (60 * 1000)) + " min, for event: " + eventId + "current time: " + PlacesTimeFormatUtil.convertTimeStampToDateString(timeUtil.getCurrentTimeMillis()));
                    logger.addToLog(false, TAG, "User chose action : " + userAction + "with delay: " + (delayInMillis / (60 * 1000)) + "min, for event: " + eventId);
                } else {
                    logger.addToLog(true, TAG, "Error Creating time snooze trigger for event: " + eventId);
                    auditManager.writeAudit();
                    final Result result = new Result(ResultCode.GENERAL_ERROR, "Error Creating time snooze trigger for event" + eventId);
                    return result;
                }
                break;
        }

        auditManager.writeAudit();
        final Result result = new Result(ResultCode.SUCCESS);
        return result;
    }

    /**
     * Sends a structured audit object through the static EventsAudit.sendAudit, separately from
     * the text messages buffered in auditManager.
     */
    private void auditUserChoice(final String eventId, final UserActionType userAction, final long delayInMillis) {
        TSOEventAuditObj dataObj = TSOEventAuditObjectFactory.getUserActionAuditObj(eventId, userAction, delayInMillis);
        EventsAudit.sendAudit(dataObj);

    }

    /**
     * The trigger time is absolute: now plus the delay. Example: a 900,000 ms delay fires 15
     * minutes from now. The client event id goes in as the tag, which onTrigger uses to find the
     * event. Only TriggerBuildException is turned into false. Exceptions from addTrigger propagate
     * to the caller.
     */
    private boolean createTimeBasedTrigger(final String clientEventId, final long delayInMillis) {

        try {
            final long fullDelay = timeUtil.getCurrentTimeMillis() + delayInMillis;
            final ITrigger trigger = new TimeTrigger.TimeTriggerBuilder(fullDelay).isExact(true).tag(clientEventId).build();
            triggersManager.addTrigger(trigger, LISTENER_ID);
        } catch (final TriggerBuildException e) {
            logger.addToLog(true, TAG, "Exception in trying to create time based trigger for event: " + clientEventId);
            return false;
        }
        return true;
    }


    /**
     * Converts the stored event and picks the message type from the trigger type. Reminder and TTL
     * triggers become ON_EVENT_TRIGGERED, carrying route data or
     * ERROR_NO_ETA_DUE_TO_INVALID_LOCATION. Start and end triggers become ON_EVENT_START and
     * ON_EVENT_END. Any other type is audited and a RuntimeException is thrown. A null event is
     * only logged. The finally block flushes the audit in every case.
     */
    @Override
    public void onTriggeredEvent(final ITSOEvent event, final EventTriggerType eventTriggerType, final IRouteData routeData) {
        try {
            if (event != null) {
                auditManager.auditMessage(" onTriggeredEvent : " + event.toString() + ". TTL=" + (routeData != null ? routeData.getDepartureTime() : "") + " eventTriggerType=" + eventTriggerType);
                final TSOEventTriggeredMsg msg = new TSOEventTriggeredMsg();
                // The converted event can be null when a BE event has no client id. The message is
                // still sent with that null.
                msg.setEvent(convertEvent(event));
                MessageImpl message = null;
                switch (eventTriggerType) {
                    case GENERAL_REMINDER:
                    case TTL_FOR_EVENT: {
                        // A missing route still sends the trigger. The status field tells the app
                        // that no ETA is available.
                        if (routeData != null) {
                            msg.setRouteData(routeData);
                        } else {
                            logger.addToLog(true, TAG, "Error in receiving routeData in onTriggeredEvent method but we will still continue on sending trigger to app as this is not a app error, event = "
                                    + event);
                            msg.setStatus(ResultCode.ERROR_NO_ETA_DUE_TO_INVALID_LOCATION);
                        }
                        message = new MessageImpl<>(MessageType.ON_EVENT_TRIGGERED, msg);
                        break;
                    }
                    case START_EVENT:
                        message = new MessageImpl<>(MessageType.ON_EVENT_START, msg);
                        break;
                    case END_EVENT:
                        message = new MessageImpl<>(MessageType.ON_EVENT_END, msg);
                        break;
                    default:
                        auditManager.auditMessage("unsupported eventTriggerType");
                        throw new RuntimeException("unsupported eventTriggerType");
                }


                if (message != null) {
                    // The audit timestamp is read from an ITSOTimeUtil resolved from ClassFactory
                    // at that moment, not from the injected field.
                    TSOEventAuditObj tsoBeEventDataObj = TSOEventAuditObjectFactory.getTSOTriggeredEventAuditObj(event, eventTriggerType, message, ClassFactory.getInstance().resolve(ITSOTimeUtil.class).getCurrentTimeMillis());
                    EventsAudit.sendAudit(tsoBeEventDataObj);

                }
                msgHandler.addMessage(message);
            } else {
                logger.addToLog(true, TAG, "Error in receiving event in onTriggeredEvent method but we will still continue on sending trigger to app as this is not a app error, event = "
                        + event + " routeData = " + routeData);
            }
        } finally {
            auditManager.writeAudit();
        }
    }

    /**
     * A null list gives an empty result. Unconvertible events are logged and skipped, so the
     * output can be shorter than the input.
     */
    private List<IEvent> convertEventsList(final List<ITSOEvent> eventsList) {
        final List<IEvent> resultsList = new ArrayList<>();
        if (eventsList != null) {
            for (final ITSOEvent tsoEvent : eventsList) {
                final IEvent convertedEvent = convertEvent(tsoEvent);
                if (convertedEvent != null) {
                    resultsList.add(convertedEvent);
                } else {
                    logger.addToLog(false, TAG, "Error: Skipping event " + tsoEvent.getEventId());
                }
            }
        }
        return resultsList;
    }

    /**
     * The stored event id is mapped to the client id. A BE event with no client id converts to
     * null. A calendar event with no client id gets a freshly generated id that this method does
     * not store, so repeated calls can return different ids for it. Any other event type, or a
     * null input, yields null.
     */
    private IEvent convertEvent(final ITSOEvent tsoEvent) {
        IEvent convertedEvent = null;
        if (tsoEvent != null) {
            String clientId = eventIdManager.getClientIdByEventId(tsoEvent.getEventId());

            switch (tsoEvent.getEventType()) {
                case BE:
                    final TSOBeEvent tsoBeEvent = (TSOBeEvent) tsoEvent;
                    if (clientId != null) {
                        // Copies every client-visible BE field, including recurrence details and
                        // transport preference, with the client id in place of the stored event
                        // id.
                        convertedEvent = new BeEvent.BeEventBuilder(tsoBeEvent.getLocation(), tsoBeEvent.getArrivalTime()).id(clientId).duration(tsoBeEvent.getDuration()).addToCalendar(tsoBeEvent.isAddToCalendar()).calendarId(tsoBeEvent.getCalendarId()).subject(tsoBeEvent.getSubject()).description(tsoBeEvent.getDescription()).reminderTimeBeforeTTL(tsoBeEvent.getReminderTimeBeforeTTL()).generalAlarmTime(tsoBeEvent.getGeneralAlarmTime()).disableTTLAlerts(tsoBeEvent.isDisableTTLAlerts()).alertOnEventStart(tsoBeEvent.isAlertOnEventStart()).alertOnEventEnd(tsoBeEvent.isAlertOnEventEnd()).recurrenceDetails(tsoBeEvent.getRecurrenceDetails()).preferredTransportType(tsoBeEvent.getPreferredTransportType()).build();
                    } else {
                        logger.addToLog(false, TAG, "Error in converting TSOBeEvent to BeEvent");
                    }
                    break;
                case CALENDAR:
                    final TSOCalendarEvent tsoCalEvent = (TSOCalendarEvent) tsoEvent;
                    if (clientId == null) {
                        clientId = BaseEvent.BaseEventBuilder.generateEventId();// no client id mapped for this event - generate one
                    }
                    // Calendar events carry both the meeting location text and the resolved
                    // location, plus the isFromBe flag. They have no recurrence details.
                    convertedEvent = new CalendarEvent.CalendarEventBuilder(tsoCalEvent.getMeetingLocationField(), tsoCalEvent.getArrivalTime()).duration(tsoCalEvent.getDuration()).isFromBe(tsoCalEvent.isFromBe()).location(tsoCalEvent.getLocation()).calendarId(tsoCalEvent.getCalendarId()).description(tsoCalEvent.getDescription()).subject(tsoCalEvent.getSubject()).reminderTimeBeforeTTL(tsoCalEvent.getReminderTimeBeforeTTL()).id(clientId).generalAlarmTime(tsoCalEvent.getGeneralAlarmTime()).disableTTLAlerts(tsoCalEvent.isDisableTTLAlerts()).alertOnEventStart(tsoCalEvent.isAlertOnEventStart()).alertOnEventEnd(tsoCalEvent.isAlertOnEventEnd()).preferredTransportType(tsoCalEvent.getPreferredTransportType()).build();
                    break;
            }
        }
        return convertedEvent;
    }

    /**
     * Copies every UserActionType value into a new set once, at construction.
     */
    private Set<UserActionType> getUserActions() {
        final Set<UserActionType> userActions = new HashSet<>();
        for (final UserActionType actionType : UserActionType.values()) {
            userActions.add(actionType);
        }
        return userActions;
    }

    /**
     * Triggers without a tag are ignored. A tagged trigger is treated as a snooze: the event is
     * fetched through getEvent, which audits and flushes itself. An ON_EVENT_TRIGGERED message is
     * then sent with the ETA for its location and preferred transport. If the event no longer
     * exists, nothing is sent and the miss is audited.
     */
    @Override
    public void onTrigger(final Collection<ITrigger> triggers) {
        if (triggers != null && !triggers.isEmpty()) {
            for (final ITrigger trigger : triggers) {
                if (trigger.getTag() != null) {
                    final ResultData<IEvent> res = getEvent(trigger.getTag());
                    final IEvent eventFromAction = res.getData();
                    if (eventFromAction != null) {
                        logger.addToLog(false, TAG, "Time based trigger due to user action choice " + eventFromAction.getId());
                        auditManager.auditMessage("Time based trigger due to user action choice " + eventFromAction.getId() + "current time: " + PlacesTimeFormatUtil.convertTimeStampToDateString(timeUtil.getCurrentTimeMillis()));
                        // ETA is calculated at firing time from the current position to the event
                        // location, using the event's preferred transport; null without a user position or a MOT recommendation.
                        final ResultData<EtaRouteData> resEta = eventsManager.calcEtaData(eventFromAction.getLocation().getCoordinate(), eventFromAction.getPreferredTransportType());
                        final TSOEventTriggeredMsg msg = new TSOEventTriggeredMsg();
                        msg.setEvent(eventFromAction);
                        // A null ETA result and a result with null data both produce a message
                        // with no route data.
                        msg.setRouteData(resEta != null ? resEta.getData() : null);
                        final MessageImpl message = new MessageImpl<>(MessageType.ON_EVENT_TRIGGERED, msg);
                        msgHandler.addMessage(message);
                    } else {
                        logger.addToLog(false, TAG, "Event that was time snoozed no longer exists - couldn't send message back to user");
                        auditManager.auditMessage("Event that was time snoozed no longer exists - couldn't send message back to user current time: " + PlacesTimeFormatUtil.convertTimeStampToDateString(timeUtil.getCurrentTimeMillis()));
                    }
                    // Flushes the audit once per tagged trigger, after the flush already done
                    // inside getEvent.
                    auditManager.writeAudit();

                }
            }
        }
    }

    /**
     * Returns the text before the first "#". Example: "abc#u1" gives "abc", and "abc" is returned
     * as is. Callers pass ids already checked to be non-null and non-empty.
     */
    private String getParentEventId(final String eventId) {
        final String[] split = eventId.split(ID_SPLITTER);
        return split[0];
    }

    /**
     * Keys each stored record by its parent id. If two records share a parent id, the later one in
     * the list wins.
     */
    private Map<String, RecurrencePersistenceData> getPersistenceData() {
        final Map<String, RecurrencePersistenceData> map = new HashMap<>();
        final List<RecurrencePersistenceData> fromPersistence = persistenceUtil.getFromPersistence(RecurrencePersistenceData.class);
        for (final RecurrencePersistenceData persistenceObj : fromPersistence) {
            map.put(persistenceObj.getParentId(), persistenceObj);
        }
        return map;
    }

    /**
     * Only null and the empty string are rejected. Whitespace-only ids pass.
     */
    private Result validateEventId(final String eventId) {
        if (eventId == null) {
            logger.addToLog(true, TAG, "Event id passed was null.");
            final Result result = new Result(ResultCode.ERROR_EVENT_ID_NULL, "Event id passed as parameter was null");
            return result;
        } else if (eventId.isEmpty()) {
            logger.addToLog(true, TAG, "Event id passed was empty.");
            final Result result = new Result(ResultCode.ERROR_EVENT_ID_EMPTY, "Event id passed as parameter was empty");
            return result;
        }
        return Result.SUCCESS;
    }

    /**
     * Checks run in order, and the first failure decides the code. The order is: null event, id,
     * type, location, arrival time, duration, general alarm, BE write calendar, then the BE
     * recurrence rules. Example: a null location with a past arrival time reports
     * ERROR_EVENT_LOCATION_INVALID. Arrival time must not be earlier than the current time.
     */
    private Result validateEvent(final IEvent event) {
        ResultCode res = ResultCode.SUCCESS;
        if (event == null) {
            res = ResultCode.ERROR_EVENT_NULL;
            logger.addToLog(true, TAG, "Event is null");
            final Result result = new Result(res, "Event is null");
            return result;
        }
        final Result validateEventId = validateEventId(event.getId());
        if (!validateEventId.isSuccess()) {
            return validateEventId;
        }
        final Result validateEventType = validateEventType(event.getEventType());
        if (!validateEventType.isSuccess()) {
            return validateEventType;
        }

        // The remaining checks form one else-if chain. Recurrence rules are examined only after
        // every earlier field passes.
        if (event.getLocation() == null) {
            res = ResultCode.ERROR_EVENT_LOCATION_INVALID;
        } else if (event.getArrivalTime() < 0) {
            res = ResultCode.ERROR_EVENT_TIME_INVALID;
        } else if (event.getArrivalTime() < timeUtil.getCurrentTimeMillis()) {
            res = ResultCode.ERROR_EVENT_TIME_IS_IN_THE_PAST;
        } else if (event.getDuration() <= 0) {
            res = ResultCode.ERROR_EVENT_DURATION_INVALID;
        } else if (event.getGeneralAlarmTime() < 0) {
            res = ResultCode.ERROR_EVENT_GENERAL_REMINDER_IS_NEGATIVE;
        } else if (TSOEventType.BE.equals(event.getEventType()) && ((BeEvent) event).isAddToCalendar() && calendarDetailsProvider.getWriteCalendar().getData() == null) {
            res = ResultCode.WRITE_CALENDAR_UNDEFINED;
        } else if (TSOEventType.BE.equals(event.getEventType()) && ((BeEvent) event).getRecurrenceDetails() != null) {
            final RecurrenceDetails recurrenceDetails = ((BeEvent) event).getRecurrenceDetails();
            final RecurrenceType recurrenceType = recurrenceDetails.getRecurrenceType();
            final List<Integer> daysOfWeek = recurrenceDetails.getDaysOfWeek();

            final int dayOfMonth = recurrenceDetails.getDayOfMonth();
            final int monthOfYear = recurrenceDetails.getMonthOfYear();
            // The required fields per rule type are checked first. Example: MONTHLY with
            // dayOfMonth -1 gives ERROR_MONTHLY_RECURRENCE_MUST_STATE_THE_DAY_OF_MONTH before any
            // range check.
            if (recurrenceType.equals(RecurrenceType.WEEKLY) && (daysOfWeek == null || daysOfWeek.isEmpty())) {
                res = ResultCode.ERROR_WEEKLY_RECURRENCE_MUST_STATE_THE_DAYS_OF_WEEK;
            } else if (recurrenceType.equals(RecurrenceType.MONTHLY) && dayOfMonth == -1) {
                res = ResultCode.ERROR_MONTHLY_RECURRENCE_MUST_STATE_THE_DAY_OF_MONTH;
            } else if (recurrenceType.equals(RecurrenceType.YEARLY) && (dayOfMonth == -1 || monthOfYear == -1)) {
                res = ResultCode.ERROR_YEARLY_RECURRENCE_MUST_STATE_THE_DAY_OF_MONTH_AND_MONTH_OF_YEAR;
            } else if (recurrenceDetails.isNoEndDate() && recurrenceDetails.getEndTime() >= 0) {
                res = ResultCode.ERROR_RECURRENCE_SHOULD_EITHER_HAVE_ENDDATE_OR_SET_BOOLEAN_NOENDDATE_TO_TRUE;
            } else if (recurrenceDetails.isNoEndDate() && recurrenceDetails.getNumberOfOccurrences() >= 0) {
                res = ResultCode.ERROR_RECURRENCE_SHOULD_EITHER_HAVE_NUMBEROFOCCURRENCES_OR_SET_BOOLEAN_NOENDDATE_TO_TRUE;
            } else if (recurrenceDetails.getRecurInterval() != -1 && recurrenceDetails.getRecurInterval() <= 0) {
                res = ResultCode.ERROR_RECURRENCE_INTERVAL_MUST_BE_GREATER_THAN_ZERO;
            } else if (recurrenceType.equals(RecurrenceType.WEEKLY) && daysOfWeek != null && !daysOfWeek.isEmpty()) {
                for (final int dayOfWeek : daysOfWeek) {
                    if (dayOfWeek <= 0 || dayOfWeek > 7) {
                        res = ResultCode.ERROR_RECURRENCE_INVALID_VALUE_DAYS_OF_WEEK;
                    }
                }
            } else if ((recurrenceType.equals(RecurrenceType.MONTHLY) || recurrenceType.equals(RecurrenceType.YEARLY)) && (dayOfMonth <= 0 || dayOfMonth > 31)) {
                // Day of month must be 1..31. A value such as 31 is not checked against the actual
                // month length.
                res = ResultCode.ERROR_RECURRENCE_INVALID_VALUE_DAY_OF_MONTH;
            } else if (recurrenceType.equals(RecurrenceType.YEARLY) && (monthOfYear < 0 || monthOfYear > 11)) {
                // Month of year is 0-based, 0..11, matching Calendar.MONTH as used in updateEvent.
                res = ResultCode.ERROR_RECURRENCE_INVALID_VALUE_MONTH_OF_YEAR;
            }
        }
        // Failures are logged and returned with a message. Success returns a Result carrying only
        // the code.
        if (!res.equals(ResultCode.SUCCESS)) {
            logger.addToLog(true, TAG, "Event is not valid: " + res);
            final Result result = new Result(res, "Event is not valid: " + res);
            return result;
        }
        final Result result = new Result(res);
        return result;
    }

    /**
     * Negative times are rejected before ordering is checked. Equal start and end are allowed,
     * giving an empty-width range.
     */
    private Result validateTimes(final long startTime, final long endTime) {
        if (startTime < 0 || endTime < 0) {
            logger.addToLog(true, TAG, "Negative time was passed. start: " + startTime + " end: " + endTime);
            final Result result = new Result(ResultCode.ERROR_NEGATIVE_TIME, "Negative time was passed. start: " + startTime + " end: " + endTime);
            return result;

        } else if (endTime < startTime) {
            logger.addToLog(true, TAG, "start time bigger than end time. start: " + startTime + " end: " + endTime);
            final Result result = new Result(ResultCode.ERROR_START_TIME_BIGGER_THAN_END_TIME, "start time bigger than end time. start: " + startTime + " end: " + endTime);
            return result;
        }
        return Result.SUCCESS;
    }

    private Result validateUserAction(final UserActionType userAction) {
        if (userAction == null) {
            logger.addToLog(true, TAG, "User action passed in action fulfillment is null.");
            final Result result = new Result(ResultCode.ERROR_EVENT_USER_ACTION_IS_NULL, "User action passed in action fulfillment is null");
            return result;
        }
        return Result.SUCCESS;
    }

    private Result validateEventType(final TSOEventType eventType) {
        if (eventType == null) {
            logger.addToLog(true, TAG, "Event Type passed is null.");
            final Result result = new Result(ResultCode.ERROR_EVENT_TYPE_IS_NULL, "Event Type passed is null");
            return result;
        }
        return Result.SUCCESS;
    }

    /**
     * Allowed delays run from 0 to ONE_DAY inclusive. Example: 86,400,000 passes and 86,400,001
     * fails.
     */
    private Result validateDelayTime(final long delay) {
        if (delay < 0) {
            logger.addToLog(true, TAG, "got negative delay. " + delay);
            final Result result = new Result(ResultCode.ERROR_EVENT_USER_ACTION_DELAY_IS_NEGATIVE, "delay is negative. " + delay);
            return result;
        }
        if (delay > ONE_DAY) {
            logger.addToLog(true, TAG, "max allowed delay in " + ONE_DAY + " milliseconds (1 day), got: " + delay);
            final Result result = new Result(ResultCode.ERROR_EVENT_MAX_ALLOWED_DELAY_IS_ONE_DAY, "max allowed delay in " + ONE_DAY + " milliseconds (1 day), got: " + delay);
            return result;
        }
        return Result.SUCCESS;
    }

    /**
     * Applies only to CALENDAR requests with a non-null list. Every requested id must belong to a
     * readable calendar. If the provider returns null data, every requested id is reported
     * missing. Example: a request for [A, B] with readable [A] fails, listing [B].
     */
    private Result validateCalendarsList(final List<String> calendarIds, final TSOEventType type) {
        if (calendarIds != null && type != null && type.equals(TSOEventType.CALENDAR)) {
            if (calendarIds.isEmpty()) {
                logger.addToLog(true, TAG, "calendar list is empty");
                final Result result = new Result(ResultCode.ERROR_EVENT_CALENDAR_IDS_EMPTY, "calendar list is empty");
                return result;
            }

            final List<String> calendarIdList = new ArrayList<>();
            // Works on a copy so the caller's list is not modified. removeAll drops every
            // occurrence, so duplicate requested ids that exist do not fail.
            final List<String> calendarIdsDup = new ArrayList<>(calendarIds);

            final ResultData<List<CalendarDetails>> readCalendars = calendarDetailsProvider.getReadCalendars();
            final List<CalendarDetails> readCalendarsData = readCalendars.getData();
            if (readCalendarsData != null) {
                for (final CalendarDetails details : readCalendarsData) {
                    calendarIdList.add(details.getCalendarId());
                }
            }
            calendarIdsDup.removeAll(calendarIdList);
            if (!calendarIdsDup.isEmpty()) {
                logger.addToLog(true, TAG, "not all calendarIds found " + calendarIdsDup);
                final Result result = new Result(ResultCode.ERROR_EVENT_CALENDAR_ID_NOT_FOUND, "not all calendarIds found " + calendarIdsDup);
                return result;
            }
        }
        return Result.SUCCESS;
    }
}
