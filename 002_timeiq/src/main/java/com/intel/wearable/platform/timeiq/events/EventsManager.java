/*
 * Keeps a queue of composite events keyed by event id and schedules reminders for each new
 * composite. Reminders are a TTL alert in the alerts engine plus general, start and end alarms in
 * the alarm manager. pushChanges routes adds, updates and deletes into the queue. The engine calls
 * back through onAlertTriggered and onAlertUpdated, and the alarm manager through onAlarm. Each
 * trigger is resolved to a concrete event and passed to every registered listener. The TTL alert
 * and the general reminder exclude each other through a set of triggered event ids that
 * EventsAlertsData mirrors to persistence, so whichever fires first cancels the other.
 */
package com.intel.wearable.platform.timeiq.events;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.TransportType;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.events.TSOEventType;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.route.EtaRouteData;
import com.intel.wearable.platform.timeiq.api.route.IRouteData;
import com.intel.wearable.platform.timeiq.api.userstate.UserState;
import com.intel.wearable.platform.timeiq.api.userstate.UserStateData;
import com.intel.wearable.platform.timeiq.common.factory.CommonClassPool;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.protocol.datatypes.location.TSOPosition;
import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmListener;
import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmManager;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.dbobjects.abstracts.ATSOBaseDBObject;
import com.intel.wearable.platform.timeiq.events.audit.EventsAudit;
import com.intel.wearable.platform.timeiq.events.audit.TSOEventAuditObj;
import com.intel.wearable.platform.timeiq.events.audit.TSOEventAuditObjectFactory;
import com.intel.wearable.platform.timeiq.events.factory.EventsClassPool;
import com.intel.wearable.platform.timeiq.internalApi.route.IRouteProviderInner;
import com.intel.wearable.platform.timeiq.internalApi.ttlAlerts.AlertBuildException;
import com.intel.wearable.platform.timeiq.internalApi.ttlAlerts.ITSOAlertListener;
import com.intel.wearable.platform.timeiq.internalApi.ttlAlerts.ITSOAlertsEngine;
import com.intel.wearable.platform.timeiq.internalApi.ttlAlerts.IllegalNumberException;
import com.intel.wearable.platform.timeiq.internalApi.ttlAlerts.TSOAlert;
import com.intel.wearable.platform.timeiq.internalApi.ttlAlerts.TSOAlertTriggeredResult;
import com.intel.wearable.platform.timeiq.internalApi.ttlAlerts.TSOAlertUpdatedResult;
import com.intel.wearable.platform.timeiq.internalApi.ttlAlerts.TSOAlertsEngine;
import com.intel.wearable.platform.timeiq.places.locationprovider.ILocationProvider;
import com.intel.wearable.platform.timeiq.route.RouteProviderInnerImpl;
import com.intel.wearable.platform.timeiq.userstate.IUserStateManagerModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class EventsManager implements ITSOAlertListener, ITSOAlarmListener {

    private static final String TAG = "EVENTS_EventsManager";
    /**
     * Action passed with each general reminder alarm; onAlarm matches on it. The alarm id for this
     * action is the bare event id.
     */
    private static final String ALARM_ACTION = "EVENTS_MANAGER_GENERAL_ALARM";
    private static final String EVENT_START_ALARM_ACTION = "EVENT_START_ACTION";
    private static final String EVENT_END_ALARM_ACTION = "EVENT_END_ACTION";
    /**
     * Start and end alarms use the event id plus one of these suffixes as the alarm id, so one
     * event can hold all three alarm kinds at once. onAlarm recovers the event id by cutting at
     * the first '#'.
     */
    private static final String EVENT_START_ALARM_POSTFIX = "#Start";
    private static final String EVENT_END_ALARM_POSTFIX = "#End";
    /**
     * Floor, in milliseconds, for the general alarm delay, so a reminder whose time has already
     * passed still fires about five seconds later.
     */
    private static final long MIN_DELAY = 5000L;

    /**
     * Static but reassigned by every constructor call, so all instances log through the logger
     * passed most recently.
     */
    private static ITSOLogger logger;

    /**
     * A HashSet, so registering the same listener twice leaves one entry and notification order is
     * not defined.
     */
    protected Set<IEventUpdateListener> listeners;
    /**
     * Inner-class instance that reads eventsPersistence from this object, so it must be created
     * after that field is set.
     */
    protected final EventsAlertsData alertsData;
    /**
     * Holds TSOCompositeEvent wrappers; lookups, contains and removal all use the event id.
     */
    protected final EventsPriorityQueue<TSOCompositeEvent> events;
    protected final EventsAudit auditManager;
    protected final IRouteProviderInner routeProvider;
    protected final IUserStateManagerModule userStateManager;
    protected final ITSOAlarmManager alarmManager;
    protected final ITSOTimeUtil timerUtil;
    protected ITSOAlertsEngine ttlProvider;
    protected final ILocationProvider locationProvider;
    private EventsPersistenceUtil eventsPersistence;

    public EventsManager() {
        this(EventsClassPool.getEventsPersistenceUtil(), ClassFactory
                        .getInstance().resolve(IRouteProviderInner.class),
                EventsClassPool.getEventsAuditManager(), TSOAlertsEngine
                        .getInstance(), ClassFactory.getInstance().resolve(
                        ITSOTimeUtil.class), ClassFactory.getInstance()
                        .resolve(IUserStateManagerModule.class), ClassFactory
                        .getInstance().resolve(ITSOAlarmManager.class),
                ClassFactory.getInstance().resolve(ILocationProvider.class),
                CommonClassPool.getTSOLogger());

    }

    /**
     * The order matters here. eventsPersistence is assigned before alertsData is built and loaded,
     * because loadFromPersistence reads it through the outer instance. The triggered ids are
     * restored before the engine is handed this listener, so alerts that arrive early already see
     * which events have fired.
     */
    public EventsManager(EventsPersistenceUtil eventsPersistenceUtil,
                         IRouteProviderInner routeProvider, EventsAudit eventsAuditManager, ITSOAlertsEngine ttlProvider,
                         ITSOTimeUtil timeUtil, IUserStateManagerModule userStateManager,
                         ITSOAlarmManager alarmManager, ILocationProvider locationProvider, ITSOLogger tsoLogger) {
        logger = tsoLogger;
        this.ttlProvider = ttlProvider;
        this.routeProvider = routeProvider;
        eventsPersistence = eventsPersistenceUtil;
        this.auditManager = eventsAuditManager;
        this.userStateManager = userStateManager;
        this.alarmManager = alarmManager;
        this.timerUtil = timeUtil;
        this.locationProvider = locationProvider;

        listeners = new HashSet<IEventUpdateListener>();
        alertsData = new EventsAlertsData();
        events = new EventsPriorityQueue<TSOCompositeEvent>();

        alertsData.loadFromPersistence();
        // Registers this object as the engine's listener; from here on onAlertTriggered and
        // onAlertUpdated can be called.
        this.ttlProvider.initAlertsProvider(this);
    }

    /**
     * Flattens every composite in sorted order and keeps members of the given type that have not
     * ended. For example, with arrival 1000, duration 500 and now 1500 the event is kept, and at
     * now 1501 it is dropped. The result is a new list, so changing it does not touch the queue.
     */
    public List<ITSOEvent> getEvents(TSOEventType type) {
        List<ITSOEvent> returnList = new ArrayList<ITSOEvent>();
        for (TSOCompositeEvent compositeEvent : events.getAllEventsSorted()) {
            for (ITSOEvent event : compositeEvent.getEvents()) {
                if (event.getEventType().equals(type)) {
                    long now = timerUtil.getCurrentTimeMillis();
                    long eventEndTime = event.getArrivalTime() + event.getDuration();
                    if (eventEndTime >= now) { // Only return the ones that haven't ended yet
                        returnList.add(event);
                    }
                }
            }
        }
        logger.addToLog(false, TAG, "getCurrentEvents was called, returning " + returnList.size() + " events");
        return returnList;
    }

    /**
     * Dispatches on the change type and returns what the add, update or remove step reported. An
     * unknown change type returns false without touching the queue.
     */
    public boolean pushChanges(ITSOEvent event, TSOEventChangeType changeType) {
        logger.addToLog(false, TAG, "pushChanges event:" + event.getEventId() + " type: " + changeType);
        String message = "PushChanges was called for event, operation: " + changeType + " "
                + (event != null ? EventsUtils.getEventDescriptionStr(event) : "");
        logger.addToLog(false, TAG, message);
        boolean opResult = false;
        switch (changeType) {
            case ADD:
                opResult = addToQueue(event);
                break;
            case UPDATE:
                opResult = updateQueue(event);
                break;
            case DELETE:
                opResult = removeFromQueue(event.getEventId(), event.getEventType());
                break;
            default:
                return false;
        }

        return opResult;
    }

    /**
     * Builds an audit record from the engine's update. The event is looked up by alert id and may
     * be null when the alert is no longer mapped. Nothing is audited when the result carries no
     * alert.
     */
    private void auditUpdateTTL(TSOAlertUpdatedResult result) {
        TSOAlert ttlAlert = result.getAlert();
        if (ttlAlert != null) {
            ITSOEvent event = this.alertsData.getEventByAlertId(ttlAlert.getId());
            TSOEventAuditObj dataObj = TSOEventAuditObjectFactory.getTSOEventAlertAuditObj(event, ttlAlert
                            .getId(),
                    result.getNextAlertTime(),
                    result.getResultCode());
            EventsAudit.sendAudit(dataObj);
        }
    }

    /**
     * A second event whose id is already queued is merged into the existing composite only if the
     * composite accepts it. In that case no alarms are registered, because they belong to the
     * composite created from the first event. Only a brand-new composite gets alarms, which are
     * built from the event that created it.
     */
    private boolean addToQueue(ITSOEvent newEvent) {
        TSOCompositeEvent currentEvent = events.getEventById(newEvent.getEventId());
        if (currentEvent != null) {
            if (currentEvent.canAddEvent(newEvent)) {
                logger.addToLog(false, TAG, "addToQueue eventId:" + newEvent.getEventId() + " adding to" +
                        " currentEvent");
                return currentEvent.add(newEvent);
            }
            logger.addToLog(false, TAG, "trying to add an existing event, ignoring");
            return false;

        }
        logger.addToLog(false, TAG, "Adding new event: " + newEvent.getEventId());
        events.add(new TSOCompositeEvent(newEvent));
        registerAlarms(newEvent);
        return true;
    }

    /**
     * All four registrations run in turn. Each checks its own enable flag and time window, so any
     * subset may actually be scheduled.
     */
    private void registerAlarms(ITSOEvent newEvent) {
        registerForTtl(newEvent);
        registerGeneralAlarm(newEvent);
        registerEventStart(newEvent);
        registerEventEnd(newEvent);
    }


    /**
     * Removes only the member of the given type. The composite and all its alerts go away only
     * when its last member is removed. True is returned whenever the id existed, even if no member
     * of that type was present.
     */
    private boolean removeFromQueue(String eventId, TSOEventType eventType) {
        logger.addToLog(false, TAG, "removeFromQueue event:" + eventId + " eventType: " + eventType);
        TSOCompositeEvent currentEvent = events.getEventById(eventId);
        if (currentEvent == null) {
            logger.addToLog(false, TAG, "trying to delete an non existing event, ignoring");
            return false;
        }

        currentEvent.remove(eventId, eventType);
        logger.addToLog(false, TAG, "Removed event of type: " + eventType + " from event ID: "
                + eventId);

        if (currentEvent.isEmpty()) {
            logger.addToLog(false, TAG, "Deleting Event and Unregistering all alerts : All instances" +
                    " were removed for event ID: " + eventId);
            // This must run before events.remove, because the start and end unregister steps look
            // up the composite in the queue to read its flags. Once the composite is removed,
            // those alarms would stay scheduled.
            unregisterAlerts(eventId);
            events.remove(eventId);
        }
        return true;
    }

    /**
     * Clears the TTL alert, all three alarms and the persisted triggered mark. A later event with
     * the same id can then be reminded again.
     */
    private void unregisterAlerts(String eventId) {
        unregisterTtl(eventId);
        unregisterGeneralAlarm(eventId);
        unregisterStartEventAlarm(eventId);
        unregisterEndEventAlarm(eventId);
        alertsData.removeTriggeredInfo(eventId);
    }

    private void unregisterGeneralAlarm(String eventId) {
        logger.addToLog(false, TAG, "Unregister General alarm for event: " + eventId);
        // Cancels by the bare event id, which is the id registerGeneralAlarm schedules under.
        alarmManager.cancelAlarm(this, eventId);
    }

    /**
     * Cancels only while the composite is still queued and flagged for start alerts; otherwise
     * nothing is cancelled.
     */
    private void unregisterStartEventAlarm(String eventId) {
        TSOCompositeEvent event = events.getEventById(eventId);
        if (event != null &&
                event.isAlertOnEventStart()) {
            logger.addToLog(false, TAG, "Unregister start event alarm for event: " + eventId);
            alarmManager.cancelAlarm(this, eventId + EVENT_START_ALARM_POSTFIX);
        }

    }


    private void unregisterEndEventAlarm(String eventId) {
        TSOCompositeEvent event = events.getEventById(eventId);
        if (event != null &&
                event.isAlertOnEventEnd()) {
            logger.addToLog(false, TAG, "Unregister end event alarm for event: " + eventId);
            alarmManager.cancelAlarm(this, eventId + EVENT_END_ALARM_POSTFIX);
        }


    }

    /**
     * If the composite accepts the changed event, it is merged through addToQueue and existing
     * alarms stay as they are. Otherwise the whole composite, its alerts and its triggered mark
     * are dropped and rebuilt from the changed event alone. Other members of the old composite are
     * not carried over. An unknown id returns false.
     */
    private boolean updateQueue(ITSOEvent changedEvent) {
        String eventId = changedEvent.getEventId();
        TSOCompositeEvent currentEvent = events.getEventById(eventId);
        boolean opResult = true;

        if (currentEvent == null) {
            logger.addToLog(false, TAG, "trying to update an non existing event, ignoring");
            return false;
        }

        logger.addToLog(false, TAG, "updateQueue event:" + eventId + " currentEvent contains:: " +
                currentEvent.getEvents().size());

        if (currentEvent.canAddEvent(changedEvent)) {
            opResult = addToQueue(changedEvent);
            logger.addToLog(false, TAG, "Updating event: " + changedEvent.getEventId() + "succeeded = " + opResult);
        } else {
            logger.addToLog(false, TAG, "updateQueue event:" + eventId + " removing" +
                    " composite event and creating a new one");
            unregisterAlerts(eventId);
            events.remove(eventId);
            opResult = addToQueue(changedEvent);
        }
        return opResult;
    }

    /**
     * Skipped when TTL is disabled or the arrival time has strictly passed, so an arrival equal to
     * now still registers. The alert is added to the engine before the two id maps are filled. If
     * the build throws, the error is logged and nothing is stored.
     */
    private void registerForTtl(ITSOEvent event) {
        long now = timerUtil.getCurrentTimeMillis();
        if (event.isDisableTTLAlerts() || now > event.getArrivalTime()) {
            return;
        }

        TSOPlace location = event.getLocation();
        long arrivalTime = event.getArrivalTime();
        TransportType preferredTransportType = event.getPreferredTransportType();

        TSOAlert alert = null;
        try {
            alert = new TSOAlert.TSOAlertBuilder(location, arrivalTime)
                    .setReminderBeforeTTL(
                            event.getReminderTimeBeforeTTL())
                    .setPreferredTransportType(preferredTransportType)
                    .build();
            ttlProvider.addAlert(alert);
            alertsData.addTtlAlert(event, alert);
            logger.addToLog(false, TAG, "Registered TTL for event:" + event.getEventId());
            auditManager.auditMessage("register for TTL: " + event.toString());
        } catch (AlertBuildException | IllegalNumberException e) {
            logger.addToLog(true, TAG, "error in registerForTtl", e);
        }

    }

    /**
     * Unlike the TTL check, an arrival exactly at now is already too late here. The alarm is
     * always exact, and its delay comes from calcGeneralAlarmDelay.
     */
    private void registerGeneralAlarm(ITSOEvent newEvent) {
        long now = timerUtil.getCurrentTimeMillis();

        if (newEvent.isDisableGeneralReminderAlerts() ||
                now >= newEvent.getArrivalTime()) {
            return;
        }
        long delayForAlarm = calcGeneralAlarmDelay(newEvent);
        alarmManager.setExactAlarm(this, ALARM_ACTION, newEvent.getEventId(),
                null, delayForAlarm);
        logger.addToLog(false, TAG, "Added General Alarm for event: " + newEvent.getEventId() + "delay: "
                + delayForAlarm);
        auditManager.auditMessage("Added General Alarm for event" + newEvent.getEventId());
    }

    /**
     * Fires at the arrival time. For example, an arrival 60000 ms from now gives a 60000 ms delay.
     * Nothing is scheduled once arrival has been reached.
     */
    private void registerEventStart(ITSOEvent newEvent) {
        long current = timerUtil.getCurrentTimeMillis();

        if (newEvent != null &&
                newEvent.isAlertOnEventStart() &&
                current < newEvent.getArrivalTime()) {
            long delayForAlarm = newEvent.getArrivalTime() - current;
            if (delayForAlarm > 0) {
                alarmManager.setExactAlarm(this, EVENT_START_ALARM_ACTION, newEvent.getEventId() +
                        EVENT_START_ALARM_POSTFIX, null, delayForAlarm);
                logger.addToLog(false, TAG, "Added start event Alarm for event: " + newEvent.getEventId() + "delay: "
                        + delayForAlarm);
                auditManager.auditMessage("Added start event Alarm for event" + newEvent.getEventId());
            }
        }

    }

    /**
     * Fires at the event's end time, and only while that time is still ahead. An event that has
     * started but not ended still gets its end alarm.
     */
    private void registerEventEnd(ITSOEvent newEvent) {
        if (newEvent != null &&
                newEvent.isAlertOnEventEnd()) {

            long current = timerUtil.getCurrentTimeMillis();
            long delayForAlarm = newEvent.getEndTime() - current;
            if (delayForAlarm > 0) {
                alarmManager.setExactAlarm(this, EVENT_END_ALARM_ACTION, newEvent.getEventId() +
                        EVENT_END_ALARM_POSTFIX, null, delayForAlarm);
                logger.addToLog(false, TAG, "Added end event Alarm for event: " + newEvent.getEventId() + "delay: "
                        + delayForAlarm);
                auditManager.auditMessage("Added end event Alarm for event" + newEvent.getEventId());
            }

        }
    }

    /**
     * The reminder is due generalAlarmTime before arrival. With arrival 100000 and
     * generalAlarmTime 30000 it is due at 70000. At now 60000 the delay is 10000. At now 68000 it
     * would be 2000, which is raised to MIN_DELAY, 5000.
     */
    private long calcGeneralAlarmDelay(ITSOEvent event) {
        long actualAlertTime = event.getArrivalTime() - event.getGeneralAlarmTime();
        long delay = actualAlertTime - timerUtil.getCurrentTimeMillis();

        if (delay < MIN_DELAY) {
            delay = MIN_DELAY;
        }
        return delay;
    }

    /**
     * Removes the alert from the engine and clears all three alert maps for it. Does nothing when
     * the event has no TTL alert mapped.
     */
    private void unregisterTtl(String eventId) {
        TSOAlert alert = alertsData.getAlertByEventId(eventId);
        if (alert != null) {
            ttlProvider.removeAlert(alert.getId());
            alertsData.removeByAlertId(alert.getId());
            logger.addToLog(false, TAG, "unregister TTL: " + eventId);
            auditManager.auditMessage("unregister TTL: " + eventId);
        }
    }

    @Override
    public void onAlertTriggered(TSOAlertTriggeredResult result) {
        auditManager.auditMessage("alertTriggered : " + result.toString());
        ITSOEvent event;

        event = alertsData.getEventByAlertId(result
                .getAlert().getId());
        if (event != null) {
            logger.addToLog(false, TAG, "TTL Triggered for event: " + event.getEventId());

            if (!alertsData.wasEventTriggered(event.getEventId())) {
                triggerAlert(event, EventTriggerType.TTL_FOR_EVENT, result.getRouteData());
            } else {
                logger.addToLog(false, TAG, "TTL Alert triggered BUT " +
                        "General alert was already sent - ignoring this alert" +
                        " alertId: " + result.getAlert().getId());
            }
        } else {
            logger.addToLog(true, TAG, "TTL Alert triggered on an unknown event, " +
                    "alertId: " + result.getAlert().getId());
        }
        auditManager.writeAudit();
    }

    /**
     * Listeners get the resolved event, while the triggered mark and cancellations use the id of
     * the event passed in. Only general reminders and TTL alerts mark the event and cancel their
     * counterpart, so start and end alerts can fire any number of times and never block either
     * reminder.
     */
    private void triggerAlert(ITSOEvent event, EventTriggerType eventTriggerType, IRouteData routeData) {
        auditManager.auditMessage("onAlertTriggered : event= " + event.toString());
        ITSOEvent actualEvent = getActualEvent(event);

        if (actualEvent != null) {
            logger.addToLog(false, TAG, "Sending Alert Message for event: " + actualEvent.getEventId() +
                    " of type: " + actualEvent.getEventType());
            for (IEventUpdateListener listener : listeners) {
                listener.onTriggeredEvent(actualEvent, eventTriggerType, routeData);
            }
            if (eventTriggerType == EventTriggerType.GENERAL_REMINDER
                    || eventTriggerType == EventTriggerType.TTL_FOR_EVENT) {
                alertsData.markAsTriggered(event.getEventId());
                cancelPendingAlerts(event.getEventId(), eventTriggerType);
            }
        }
    }

    /**
     * A composite with one member yields its reference event. With several members, the first of
     * type BE is used. If none is found, null is returned and nothing is sent. An event that is
     * not a composite is returned unchanged.
     */
    private ITSOEvent getActualEvent(ITSOEvent event) {
        if (event instanceof TSOCompositeEvent) {
            TSOCompositeEvent compositeEvent = (TSOCompositeEvent) event;
            List<ITSOEvent> eventsWithinComposite = compositeEvent.getEvents();
            if (eventsWithinComposite.size() == 1) {
                return compositeEvent.getRefEvent();
            } else {
                for (ITSOEvent tsoEvent : eventsWithinComposite) {
                    if (tsoEvent.getEventType().equals(TSOEventType.BE)) {
                        return tsoEvent;
                    }
                }
            }
            logger.addToLog(true, TAG, "We couldn't find an appropriate event for this alert - NOT TRIGGERED!");
            return null;
        }
        return event;
    }

    /**
     * Whichever reminder fired first cancels the other. Start and end triggers never reach this
     * method from triggerAlert.
     */
    private void cancelPendingAlerts(String eventId, EventTriggerType eventTriggerType) {
        switch (eventTriggerType) {
            case TTL_FOR_EVENT:
                logger.addToLog(false, TAG, "TTL Alert jumped - CANCEL the general alarm for event: " + eventId);
                unregisterGeneralAlarm(eventId);
                break;
            case GENERAL_REMINDER:
                logger.addToLog(false, TAG, "General alarm jumped - CANCEL the TTL for event: " + eventId);
                unregisterTtl(eventId);
                break;
            default:
                logger.addToLog(true, TAG, "Received RouteData of unsupported type - didn't " +
                        "cancel other alerts");
                break;
        }
    }

    @Override
    public void onAlertUpdated(TSOAlertUpdatedResult result) {
        auditManager.auditMessage("onAlertUpdated: " + result.toString());
        auditUpdateTTL(result);
        alertsData.updateTtl(result.getAlert().getId(), result);
        logger.addToLog(false, TAG, "Updated TTL alert: " + result.getAlert().getId());
        auditManager.writeAudit();
    }

    public void registerListener(IEventUpdateListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onAlarm(String action, String id, String data) {
        if (action != null && action.equals(ALARM_ACTION)) {
            logger.addToLog(false, TAG, "General alert is triggered for event id: " + id);
            auditManager.auditMessage("General alert triggered : " + id);

            ITSOEvent event = events.getEventById(id);
            if (event != null) {
                if (!alertsData.wasEventTriggered(event.getEventId())) {
                    ResultData<EtaRouteData> res = calcEtaData(event.getLocation().getCoordinate(), event
                                    .getPreferredTransportType()
                    );
                    EtaRouteData routeData = res != null ? res.getData() : null;
                    triggerAlert(event, EventTriggerType.GENERAL_REMINDER, routeData);
                } else {
                    logger.addToLog(false, TAG, "TTL alert was already sent - ignoring this alert");
                }
            } else {
                logger.addToLog(true, TAG, "General alert for unknown alertId: " + id);
            }
            auditManager.writeAudit();
        }

        if (EVENT_START_ALARM_ACTION.equals(action) || EVENT_END_ALARM_ACTION.equals(action)) {
            // strip the start/end postfix to get the event id
            String eventId = id.substring(0, id.indexOf("#"));
            logger.addToLog(false, TAG, "event start/end alert is triggered for id: " + id);
            auditManager.auditMessage("event start/end alert triggered : " + id);

            ITSOEvent event = events.getEventById(eventId);

            if (event != null) {
                if (EVENT_START_ALARM_ACTION.equals(action)) {
                    triggerAlert(event, EventTriggerType.START_EVENT, null);
                } else if (EVENT_END_ALARM_ACTION.equals(action)) {
                    triggerAlert(event, EventTriggerType.END_EVENT, null);
                }

            } else {
                logger.addToLog(true, TAG, "event start alert for unknown alertId: " + id);
            }
            auditManager.writeAudit();
        }
    }


    /**
     * Needs a fresh user location, requested with accuracy 250.0 and the route provider's maximum
     * age. It then asks for a recommended mode of transport and then for an ETA. Null is returned
     * if the location is missing or failed, or if the recommendation is null or unsuccessful. The
     * user's current mode of transport is passed as null when no user state is known.
     */
    public ResultData<EtaRouteData> calcEtaData(final TSOCoordinate locationCoordinate,
                                                final TransportType preferredTransportType
    ) {
        ResultData<TSOPosition> userPositionResultData = locationProvider.getUserLocation
                (250.0,
                        RouteProviderInnerImpl.USER_LOCATION_MAX_AGE);
        ResultData<EtaRouteData> res = null;
        if (userPositionResultData != null && userPositionResultData.getResultCode().equals(ResultCode
                .SUCCESS) && userPositionResultData.getData() != null) {
            final TSOPosition tsoPosition = userPositionResultData.getData();
            UserStateData<MotType> userMotResult = null;
            UserState userState = userStateManager.currentState();
            if (userState != null) {
                userMotResult = userState.getMot();
            }
            final MotType currentUserMot = userMotResult == null ? null : userMotResult.getData();
            if (tsoPosition != null) {
                ResultData<MotType> recommendedMotResult = getRecommendedMot(tsoPosition.getCoordinate(),
                        locationCoordinate,
                        timerUtil
                                .getCurrentTimeMillis(),
                        currentUserMot, preferredTransportType);
                if (recommendedMotResult != null && recommendedMotResult.isSuccess()) {
                    res = getETA(tsoPosition.getCoordinate(), locationCoordinate, timerUtil.getCurrentTimeMillis
                            (), currentUserMot, recommendedMotResult.getData());
                }
            }
        }
        return res;
    }

    /**
     * Runs the recommendation on the EventsUtils executor, but get() is called with no timeout, so
     * the calling thread blocks until the route provider answers. An interrupt or a failed task is
     * logged and turns into null.
     */
    private ResultData<MotType> getRecommendedMot(final TSOCoordinate userLocationCoords, final TSOCoordinate
            eventLocationCoords, final long eventTime, final MotType currentUserMot, final TransportType
                                                          transportType) {
        Future<ResultData> callableResponse = EventsUtils.submit(new Callable<ResultData>() {
            @Override
            public ResultData call() {
                ResultData<MotType> recommendedMotResult = routeProvider.getMotRecommendationForETA(userLocationCoords,
                        eventLocationCoords,
                        timerUtil.getCurrentTimeMillis(), transportType, currentUserMot);
                return recommendedMotResult;
            }
        }, null);

        try {
            ResultData<MotType> motRes = callableResponse.get();
            if (motRes == null) {
                return null;
            }

            return motRes;
        } catch (InterruptedException | ExecutionException e) {
            logger.addToLog(true, TAG, "Failed to retrieve recommended MOT " + e.getMessage());
            return null;
        }

    }

    /**
     * Same blocking pattern as getRecommendedMot: the task is submitted, then the caller waits
     * with no timeout, and any failure yields null.
     */
    public ResultData<EtaRouteData> getETA(final TSOCoordinate userLocationCoords, final TSOCoordinate
            eventLocationCoords, final long currentTimeMillis, final MotType currentUserMot, final MotType motType) {

        Future<ResultData> callableResponse = EventsUtils.submit(new Callable<ResultData>() {
            @Override
            public ResultData call() {
                ResultData<EtaRouteData> etaResponse = routeProvider.getETA(userLocationCoords,
                        eventLocationCoords,
                        currentTimeMillis, currentUserMot, motType);
                return etaResponse;
            }
        }, null);

        try {
            ResultData<EtaRouteData> etaResult = callableResponse.get();
            if (etaResult == null) {
                return null;
            }

            return etaResult;
        } catch (InterruptedException | ExecutionException e) {
            logger.addToLog(true, TAG, "Failed to retrieve ETA " + e.getMessage());
            return null;
        }
    }

    /**
     * Checks by the composite's event id only, whatever event types it holds.
     */
    public boolean contains(String eventId) {
        return events.contains(eventId);
    }

    /**
     * Persisted marker saying an event's reminder has fired; its object id is the event id. The id
     * can only be set through the constructor, because setObjectId throws.
     */
    public static class TriggeredEventDBObject extends ATSOBaseDBObject {

        public TriggeredEventDBObject() {
            super();
        }

        public TriggeredEventDBObject(String id) {
            super(id);
        }

        @Override
        public void setObjectId(String s) {
            throw new UnsupportedOperationException();
        }

        public String getId() {
            return getObjectId();
        }
    }

    /**
     * A non-static inner class that persists through the outer eventsPersistence. eventIdToAlert
     * and alertIdToEvent are filled and cleared together as a pair. alertIdToTtl holds the latest
     * engine update per alert. eventsTriggered is mirrored in persistence as
     * TriggeredEventDBObject rows.
     */
    public class EventsAlertsData {

        private Map<String, TSOAlert> eventIdToAlert;
        private Map<String, ITSOEvent> alertIdToEvent;
        private Map<String, TSOAlertUpdatedResult> alertIdToTtl;
        private Set<String> eventsTriggered;

        public EventsAlertsData() {
            eventIdToAlert = new HashMap<>();
            alertIdToEvent = new HashMap<>();
            alertIdToTtl = new HashMap<>();
            eventsTriggered = new HashSet<>();
        }

        /**
         * Replaces the in-memory set with the persisted ids, so anything marked only in memory is
         * lost.
         */
        public void loadFromPersistence() {
            List<TriggeredEventDBObject> fromPersistence = eventsPersistence.getFromPersistence(TriggeredEventDBObject.class);
            eventsTriggered.clear();
            for (TriggeredEventDBObject obj : fromPersistence) {
                eventsTriggered.add(obj.getId());
            }
        }

        /**
         * Updates the set and writes to persistence together, so the mark survives a restart and
         * suppresses the other reminder afterwards.
         */
        public void markAsTriggered(String eventId) {
            eventsTriggered.add(eventId);
            TriggeredEventDBObject asDBObj = new TriggeredEventDBObject(eventId);
            eventsPersistence.addToPersistence(asDBObj);
        }

        public boolean wasEventTriggered(String eventId) {
            return eventsTriggered.contains(eventId);
        }

        /**
         * Overwrites the previous update, so only the latest one per alert is kept.
         */
        public void updateTtl(String alertId, TSOAlertUpdatedResult ttl) {
            alertIdToTtl.put(alertId, ttl);
        }

        public void addTtlAlert(ITSOEvent event, TSOAlert alert) {
            eventIdToAlert.put(event.getEventId(), alert);
            alertIdToEvent.put(alert.getId(), event);
        }

        public TSOAlertUpdatedResult getLastTTLForAlert(String alertId) {
            return alertIdToTtl.get(alertId);
        }

        /**
         * The alert id must map to an event, or nothing is removed. That event's id is used to
         * clear the reverse entry.
         */
        public void removeByAlertId(String alertId) {
            ITSOEvent event = alertIdToEvent.get(alertId);
            if (event != null) {
                alertIdToEvent.remove(alertId);
                eventIdToAlert.remove(event.getEventId());
                alertIdToTtl.remove(alertId);
            }
        }

        public ITSOEvent getEventByAlertId(String alertId) {
            return alertIdToEvent.get(alertId);
        }

        /**
         * Goes from event id to alert and then to the latest update. Returns null if either step
         * is missing.
         */
        public TSOAlertUpdatedResult getLastTTLForEvent(String eventId) {
            TSOAlert alert = eventIdToAlert.get(eventId);
            if (alert != null) {
                return getLastTTLForAlert(alert.getId());
            }
            return null;
        }

        public TSOAlert getAlertByEventId(String eventId) {
            return eventIdToAlert.get(eventId);
        }

        /**
         * Access methods
         **/
        public Set<String> getEventsTriggered() {
            return eventsTriggered;
        }

        /**
         * Getters hand out the live collections, so changes made through them alter this object's
         * state directly.
         */
        public Map<String, ITSOEvent> getAlertIdToEvent() {
            return alertIdToEvent;
        }

        /**
         * Replaces only one side of the paired maps. Callers must keep eventIdToAlert consistent
         * with it themselves.
         */
        public void setAlertIdToEvent(Map<String, ITSOEvent> alertIdToEvent) {
            this.alertIdToEvent = alertIdToEvent;
        }

        public Map<String, TSOAlertUpdatedResult> getAlertIdToTtl() {
            return alertIdToTtl;
        }

        public void setAlertIdToTtl(Map<String, TSOAlertUpdatedResult> alertIdToTtl) {
            this.alertIdToTtl = alertIdToTtl;
        }

        public Map<String, TSOAlert> getEventIdToAlert() {
            return eventIdToAlert;
        }

        public void setEventIdToAlert(Map<String, TSOAlert> eventIdToAlert) {
            this.eventIdToAlert = eventIdToAlert;
        }

        /**
         * Removes the mark both in memory and in persistence, so a later reminder for this id is
         * no longer suppressed.
         */
        public void removeTriggeredInfo(String eventId) {
            eventsTriggered.remove(eventId);
            TriggeredEventDBObject asDBObj = new TriggeredEventDBObject(eventId);
            eventsPersistence.removeFromPersistence(asDBObj);
        }


    }


}
