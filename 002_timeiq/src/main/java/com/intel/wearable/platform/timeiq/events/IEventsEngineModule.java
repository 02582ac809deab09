/*
 * Declares the events engine's operations: adding, reading, updating and deleting events by id,
 * querying current events by type or by time window, and reporting user feedback actions. Calls
 * report outcome through Result, or ResultData when a value is returned. The isRecurrenceFlow
 * overloads exist alongside the plain delete and update calls.
 */
package com.intel.wearable.platform.timeiq.events;

import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.events.IEvent;
import com.intel.wearable.platform.timeiq.api.events.TSOEventType;
import com.intel.wearable.platform.timeiq.api.events.TSOEventsResponse;
import com.intel.wearable.platform.timeiq.api.events.UserActionType;

import java.util.List;
import java.util.Set;

public interface IEventsEngineModule {

    //<-- Mutators

    Result addEvent(IEvent event);

    ResultData<IEvent> getEvent(String eventId);

    Result deleteEvent(String eventId);

    Result deleteEvent(String eventId, boolean isRecurrenceFlow);

    Result updateEvent(IEvent event);

    Result updateEvent(IEvent event, boolean isRecurrenceFlow);

    //Mutators -->
    //<-- Accessors

    ResultData<TSOEventsResponse> getCurrentEvents(TSOEventType tsoEventType);

    /**
     * Takes several event types in one query instead of one type.
     */
    ResultData<TSOEventsResponse> getCurrentEvents(List<TSOEventType> eventTypeList);

    ResultData<TSOEventsResponse> getEventsByDates(TSOEventType eventType, long time, long timeEnd);

    /**
     * Narrows the date query to the listed event ids.
     */
    ResultData<TSOEventsResponse> getEventsByDates(List<String> eventIdsList, TSOEventType eventType, long time, long timeEnd);

    //Accessors -->
    //<-- Feedback handling

    ResultData<Set<UserActionType>> getUserActionOptions(String eventId);

    Result chosenUserAction(String eventId, UserActionType userActionType);

    Result chosenUserAction(String eventId, UserActionType userActionType, long time);
}
