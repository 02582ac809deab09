/*
 * Forwards event changes between two linked event kinds. A BE event marked addToCalendar is routed
 * to the listener registered for CALENDAR, and a CALENDAR event marked fromBe is routed to the
 * listener registered for BE. Listeners are kept per event type, one each, and are called
 * asynchronously through EventsUtils.submit with the caller's EventContext.
 */
package com.intel.wearable.platform.timeiq.events;

import com.intel.wearable.platform.timeiq.api.events.TSOEventType;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TSOEventsSync {
    public static final String BE_IN_CALENDAR = "BE_IN_CALENDAR";
    public static final String CALENDAR_FROM_BE = "CALENDAR_FROM_BE";
    /**
     * Maps a sync type, as returned by getSyncType, to the event types whose listeners should hear
     * about the change.
     */
    private static Map<String, List<TSOEventType>> updateRelations = new HashMap<>();

    static {
        updateRelations.put(BE_IN_CALENDAR, Arrays.asList(TSOEventType.CALENDAR));
        updateRelations.put(CALENDAR_FROM_BE, Arrays.asList(TSOEventType.BE));
    }

    /**
     * Holds one listener per type. Registering again for the same type replaces the earlier
     * listener.
     */
    private Map<TSOEventType, IEventSyncListener> listenersMap = new HashMap<>();

    public void registerForNotifications(TSOEventType listenerOf, IEventSyncListener listener) {
        listenersMap.put(listenerOf, listener);
    }

    /**
     * Wraps the single event in a set so that both overloads share the routing below.
     */
    public void notifyChange(ITSOEvent changedEvent, TSOEventChangeType changeType, EventContext eventContext) {
        Set<ITSOEvent> changedEvents = new HashSet<>();
        changedEvents.add(changedEvent);
        notifyChange(changedEvents, changeType, eventContext);
    }

    /**
     * Only the first element the set's iterator returns decides the routing, so the whole set is
     * treated as that event's kind. With a HashSet holding mixed kinds, which element comes first
     * is not fixed. Empty input, events that need no sync, and types without a registered listener
     * are all ignored.
     */
    public <T extends ITSOEvent> void notifyChange(Set<T> changedEvents, TSOEventChangeType changeType, EventContext eventContext) {
        if (changedEvents == null || changedEvents.isEmpty()) {
            return;
        }

        String syncType = getSyncType(changedEvents.iterator().next());
        if (syncType == null) {
            return;
        }

        List<TSOEventType> listenersTypesToUpdate = updateRelations.get(syncType);
        if (listenersTypesToUpdate == null || listenersTypesToUpdate.isEmpty()) {
            return;
        }

        for (TSOEventType listenerType : listenersTypesToUpdate) {
            final IEventSyncListener listenerTOUpdate = listenersMap.get(listenerType);
            if (listenerTOUpdate != null) {
                // The listener runs later on whatever EventsUtils schedules, so the caller must
                // not rely on it having finished when notifyChange returns.
                EventsUtils.submit(new Runnable() {
                    @Override
                    public void run() {
                        listenerTOUpdate.onEventUpdate(changedEvents, changeType, eventContext);
                    }

                }, eventContext);
            }
        }

    }

    /**
     * BE and CALENDAR events are cast to TSOBeEvent and TSOCalendarEvent, so those types must
     * implement those classes. Switching on a null event type throws NullPointerException. Any
     * other type, or an event whose flag is unset, returns null.
     */
    private String getSyncType(ITSOEvent changedEvent) {
        TSOEventType type = changedEvent.getEventType();
        switch (type) {
            case BE: {
                TSOBeEvent tsoBeEvent = (TSOBeEvent) changedEvent;
                if (tsoBeEvent.isAddToCalendar()) {
                    return BE_IN_CALENDAR;
                }
                break;
            }
            case CALENDAR: {
                TSOCalendarEvent tsoCalendarEvent = (TSOCalendarEvent) changedEvent;
                if (tsoCalendarEvent.isFromBe()) {
                    return CALENDAR_FROM_BE;
                }
                break;
            }
            default:
                break;
        }

        return null;
    }

}
