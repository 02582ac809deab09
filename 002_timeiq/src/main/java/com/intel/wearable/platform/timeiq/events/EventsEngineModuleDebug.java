/*
 * Debug variant of the events engine module that adds lookups of TTL and ETA data keyed by
 * external event ids, plus a bulk delete. Each lookup first turns the given id into an internal
 * event id through eventIdManager's client-id index. It then calls the inherited eventsManager,
 * which must be an EventsManagerDebug for the cast to succeed. The BE and calendar variants follow
 * identical steps, since both kinds of id are indexed as client ids. deleteAll walks beManager's
 * event list and deletes each one in turn.
 */
package com.intel.wearable.platform.timeiq.events;

import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.route.EtaRouteData;
import com.intel.wearable.platform.timeiq.api.route.TtlRouteData;
import com.intel.wearable.platform.timeiq.common.calendar.ICalendarDetailsProviderModule;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.messagehandler.IExternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.messagehandler.IInternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.preferences.ISdkDefaultPrefs;
import com.intel.wearable.platform.timeiq.common.protocol.datatypes.location.TSOPosition;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.events.audit.EventsAudit;
import com.intel.wearable.platform.timeiq.internalApi.ttlAlerts.TSOAlertUpdatedResult;
import com.intel.wearable.platform.timeiq.triggers.ITriggersManager;

import java.util.List;

public class EventsEngineModuleDebug extends EventsEngineModule {

    /**
     * Inherits its collaborators from the parent's no-argument constructor, which Java calls
     * implicitly here.
     */
    public EventsEngineModuleDebug() {

    }

    /**
     * Passes every collaborator straight to the parent; the lookups below read the inherited
     * eventIdManager, eventsManager and beManager fields.
     */
    public EventsEngineModuleDebug(BeManager beManager, CalendarEventsManager calendarEventsManager, EventsManager eventsManager,
                                   TSOEventsSync tsoEventsSync, EventsAudit eventsAudit, EventIdManager eventIdManager,
                                   EventsPersistenceUtil eventsPersistenceUtil, ICalendarDetailsProviderModule calendarDetailsProvider,
                                   ITriggersManager triggersManager, IExternalMessageEngine messageEngine, IInternalMessageEngine internalMessageEngine,
                                   ISdkDefaultPrefs sdkDefaultPrefs, ITSOTimeUtil timerUtil, ITSOLogger tsoLogger) {
        super(beManager, calendarEventsManager, eventsManager, tsoEventsSync, eventsAudit, eventIdManager, eventsPersistenceUtil, calendarDetailsProvider, triggersManager, messageEngine, internalMessageEngine, sdkDefaultPrefs, timerUtil, tsoLogger);

    }

    /**
     * An unknown beEventId yields a null event id, which is still passed on to
     * getLastKnownTTLForEvent. A non-debug eventsManager makes the cast throw ClassCastException.
     */
    public TSOAlertUpdatedResult getLastKnownTTLForBeEvent(String beEventId) {
        String eventId = eventIdManager.getEventIdByClientId(beEventId);
        return ((EventsManagerDebug) eventsManager).getLastKnownTTLForEvent(eventId);
    }

    /**
     * Same id translation as above, then asks for a fresh TTL route computed from the supplied
     * user position.
     */
    public ResultData<TtlRouteData> getCurrentTTLForBeEvent(String beEventId, TSOPosition userPosition) {
        String eventId = eventIdManager.getEventIdByClientId(beEventId);
        return ((EventsManagerDebug) eventsManager).getCurrentTTLForEvent(eventId, userPosition);
    }

    /**
     * Same translation again; the user position is handed to the ETA route calculation unchanged.
     */
    public ResultData<EtaRouteData> getCurrentETAForBeEvent(String beEventId, TSOPosition userPosition) {
        String eventId = eventIdManager.getEventIdByClientId(beEventId);
        return ((EventsManagerDebug) eventsManager).getCurrentETAForEvent(eventId, userPosition);
    }


    /**
     * Calendar ids are looked up in the same client-id index as BE ids, so this method behaves
     * exactly like getLastKnownTTLForBeEvent.
     */
    public TSOAlertUpdatedResult getLastKnownTTLForCalendarEvent(String calEventId) {
        String eventId = eventIdManager.getEventIdByClientId(calEventId);
        return ((EventsManagerDebug) eventsManager).getLastKnownTTLForEvent(eventId);
    }

    public ResultData<TtlRouteData> getCurrentTTLForCalendarEvent(String calEventId, TSOPosition userPosition) {
        String eventId = eventIdManager.getEventIdByClientId(calEventId);
        return ((EventsManagerDebug) eventsManager).getCurrentTTLForEvent(eventId, userPosition);
    }

    public ResultData<EtaRouteData> getCurrentETAForCalendarEvent(String calEventId, TSOPosition userPosition) {
        String eventId = eventIdManager.getEventIdByClientId(calEventId);
        return ((EventsManagerDebug) eventsManager).getCurrentETAForEvent(eventId, userPosition);
    }

    /**
     * Deletes the events one at a time by id, passing null as deleteBe's second argument.
     */
    public void deleteAll() {
        List<ITSOEvent> allEvents = beManager.getAllEvents();
        for(ITSOEvent currEvent: allEvents){
            beManager.deleteBe(currEvent.getEventId(),null);
        }
    }
}
