/*
 * Declares the events engine's operations on IEvent objects: add, fetch, update and delete by id;
 * query events of a TSOEventType now or within a time range; and list or record user action
 * choices. Each call reports its outcome as a Result, or as a ResultData carrying the value.
 */
package com.intel.wearable.platform.timeiq.api.events;

import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;

import java.util.List;
import java.util.Set;

public interface IEventsEngine {

    Result addEvent(IEvent event);

    ResultData<IEvent> getEvent(String eventId);

    Result deleteEvent(String eventId);

    /**
     * Overload of deleteEvent that takes an explicit isClassify flag.
     */
    Result deleteEvent(String eventId, boolean isClassify);

    Result updateEvent(IEvent event);

    Result updateEvent(IEvent event, boolean isReclassify);

    ResultData<TSOEventsResponse> getCurrentEvents(TSOEventType ruleEventType);

    ResultData<TSOEventsResponse> getCurrentEvents(List<TSOEventType> ruleEventTypes);

    /**
     * fromTime and toTime are long timestamps; the overload below also narrows the query to a list
     * of account database ids.
     */
    ResultData<TSOEventsResponse> getEventsByDates(TSOEventType ruleEventType, long fromTime, long toTime);

    ResultData<TSOEventsResponse> getEventsByDates(List<String> accountDBIds, TSOEventType ruleEventType, long fromTime, long toTime);

    ResultData<Set<UserActionType>> getUserActionOptions(String ruleId);

    Result chosenUserAction(String email, UserActionType chosenAction);

    /**
     * Overload of chosenUserAction that also passes an end-of-snooze time alongside the chosen
     * action.
     */
    Result chosenUserAction(String email, UserActionType chosenAction, long endOfSnoozeTime);
}
