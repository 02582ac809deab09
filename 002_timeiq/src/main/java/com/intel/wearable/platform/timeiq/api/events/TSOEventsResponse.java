/*
 * Wraps the list of events returned by an events query and prints it in toString.
 */
package com.intel.wearable.platform.timeiq.api.events;

import java.util.List;

/**
 * The events returned by IEventsEngine.getCurrentEvents and getEventsByDates
 */
public class TSOEventsResponse {

    private final List<IEvent> events;

    public TSOEventsResponse(List<IEvent> events) {
        // The list is kept as passed, not copied.
        this.events = events;
    }

    public List<IEvent> getEvents() {
        return events;
    }

    @Override
    public String toString() {
        return "TSOEventsResponse{events=" + events + '}';
    }
}
