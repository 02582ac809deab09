/*
 * Public events API that forwards every call unchanged to an IEventsEngineModule and reports each
 * returned result to IApiUsageUtil before handing it back. The module and audit utility are
 * resolved through ClassFactory unless passed in directly, and both must be non-null. No method
 * alters the arguments or the result. Each call therefore has a fixed order: module call first,
 * then sendAudit, then return. The audit runs for every result the module returns, whatever its
 * outcome.
 */
package com.intel.wearable.platform.timeiq.events;

import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.events.IEvent;
import com.intel.wearable.platform.timeiq.api.events.IEventsEngine;
import com.intel.wearable.platform.timeiq.api.events.TSOEventType;
import com.intel.wearable.platform.timeiq.api.events.TSOEventsResponse;
import com.intel.wearable.platform.timeiq.api.events.UserActionType;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.utils.apiUsageAudit.IApiUsageUtil;

import java.util.List;
import java.util.Set;

public class EventsEngine implements IEventsEngine {

    /**
     * Receives every API call. Set once in the constructor and never reassigned within this class.
     */
    IEventsEngineModule eventsEngineModule;
    /**
     * Receives every result, including failures, before it is returned to the caller.
     */
    IApiUsageUtil apiUsageUtil;

    public EventsEngine() {
        // Uses the shared ClassFactory instance, so the collaborators come from whatever has been
        // registered there.
        this(ClassFactory.getInstance());
    }

    public EventsEngine(ClassFactory classFactory) {
        this(classFactory.resolve(IEventsEngineModule.class), classFactory.resolve(IApiUsageUtil.class));
    }

    /**
     * Throws IllegalStateException when either collaborator is null. The delegating methods can
     * then call both without null checks.
     */
    public EventsEngine(IEventsEngineModule eventsEngineModule, IApiUsageUtil apiUsageUtil) {
        if (eventsEngineModule != null && apiUsageUtil != null) {
            this.eventsEngineModule = eventsEngineModule;
            this.apiUsageUtil = apiUsageUtil;
        } else {
            throw new IllegalStateException();
        }
    }

    @Override
    public Result addEvent(IEvent event) {
        // The result is audited before it is returned, so a failing sendAudit would keep the
        // caller from getting it.
        Result res = eventsEngineModule.addEvent(event);
        apiUsageUtil.sendAudit(res);
        return res;
    }

    @Override
    public ResultData<IEvent> getEvent(String eventId) {
        ResultData<IEvent> res = eventsEngineModule.getEvent(eventId);
        apiUsageUtil.sendAudit(res);
        return res;
    }

    @Override
    public Result deleteEvent(String eventId) {
        Result res = eventsEngineModule.deleteEvent(eventId);
        apiUsageUtil.sendAudit(res);
        return res;
    }

    @Override
    public Result deleteEvent(String eventId, boolean applyToAllInstances) {
        // The applyToAllInstances flag is passed through unchanged; its meaning is left to the
        // module.
        Result res = eventsEngineModule.deleteEvent(eventId, applyToAllInstances);
        apiUsageUtil.sendAudit(res);
        return res;
    }

    @Override
    public Result updateEvent(IEvent event) {
        Result res = eventsEngineModule.updateEvent(event);
        apiUsageUtil.sendAudit(res);
        return res;
    }

    @Override
    public Result updateEvent(IEvent event, boolean applyToAllInstances) {
        Result res = eventsEngineModule.updateEvent(event, applyToAllInstances);
        apiUsageUtil.sendAudit(res);
        return res;
    }

    @Override
    public ResultData<TSOEventsResponse> getCurrentEvents(TSOEventType eventType) {
        ResultData<TSOEventsResponse> res = eventsEngineModule.getCurrentEvents(eventType);
        apiUsageUtil.sendAudit(res);
        return res;
    }

    @Override
    public ResultData<TSOEventsResponse> getCurrentEvents(List<TSOEventType> eventTypes) {
        // List variant of getCurrentEvents; the list is handed to the module without copying or
        // checks.
        ResultData<TSOEventsResponse> res = eventsEngineModule.getCurrentEvents(eventTypes);
        apiUsageUtil.sendAudit(res);
        return res;
    }

    @Override
    public ResultData<TSOEventsResponse> getEventsByDates(TSOEventType eventType, long startTimeFrame, long endTimeFrame) {
        // The time-frame bounds are forwarded as given; this class does no range check such as
        // start before end.
        ResultData<TSOEventsResponse> res = eventsEngineModule.getEventsByDates(eventType, startTimeFrame, endTimeFrame);
        apiUsageUtil.sendAudit(res);
        return res;
    }

    @Override
    public ResultData<TSOEventsResponse> getEventsByDates(List<String> calendarsId, TSOEventType eventType, long startTimeFrame, long endTimeFrame) {
        ResultData<TSOEventsResponse> res = eventsEngineModule.getEventsByDates(calendarsId, eventType, startTimeFrame, endTimeFrame);
        apiUsageUtil.sendAudit(res);
        return res;
    }

    @Override
    public ResultData<Set<UserActionType>> getUserActionOptions(String eventId) {
        ResultData<Set<UserActionType>> res = eventsEngineModule.getUserActionOptions(eventId);
        apiUsageUtil.sendAudit(res);
        return res;
    }

    @Override
    public Result chosenUserAction(String eventId, UserActionType userAction) {
        Result res = eventsEngineModule.chosenUserAction(eventId, userAction);
        apiUsageUtil.sendAudit(res);
        return res;
    }

    @Override
    public Result chosenUserAction(String eventId, UserActionType userAction, long delayInMillis) {
        // The delay is passed on untouched. Validation of negative or zero values, if any, rests
        // with the module.
        Result res = eventsEngineModule.chosenUserAction(eventId, userAction, delayInMillis);
        apiUsageUtil.sendAudit(res);
        return res;
    }
}
