package com.intel.wearable.platform.timeiq.events;

import java.util.Set;

/**
 * Event Sync listener -
 * method 1: will be called once for a single event
 * method 2: will be called when re-syncing with calendar and new events will be bulk at once
 */
public interface IEventSyncListener {
	/**
	 * Single-event form. The bulk form below applies one change type to every event in the set.
	 */
	void onEventUpdate(ITSOEvent updatedEvent, TSOEventChangeType changeType, EventContext eventsContext);
	//will be called for bulk events
    <T extends ITSOEvent> void onEventUpdate(Set<T> updatedEvents, TSOEventChangeType changeType, EventContext eventsContext);
}
