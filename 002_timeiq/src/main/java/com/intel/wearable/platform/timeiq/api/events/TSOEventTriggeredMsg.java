/*
 * Carries the result of a triggered event: the event itself, route data that is optionally
 * attached, and a status code, each set independently through setters.
 */
package com.intel.wearable.platform.timeiq.api.events;

import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.route.IRouteData;

/**
 * Message for a triggered event
 */
public class TSOEventTriggeredMsg {
    private IRouteData routeData;
    private IEvent event;
    /**
     * Defaults to SUCCESS, so a message whose status is never set reports success; route data and
     * event start out null.
     */
    private ResultCode status = ResultCode.SUCCESS;


    public TSOEventTriggeredMsg() {
    }


    public IRouteData getRouteData() {
        return routeData;
    }


    public void setRouteData(IRouteData routeData) {
        this.routeData = routeData;
    }


    public IEvent getEvent() {
        return event;
    }


    public void setEvent(IEvent event) {
        this.event = event;
    }


    public ResultCode getStatus() {
        return status;
    }


    public void setStatus(ResultCode status) {
        this.status = status;
    }
}
