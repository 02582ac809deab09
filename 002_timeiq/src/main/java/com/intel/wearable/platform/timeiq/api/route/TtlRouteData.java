/*
 * Route data anchored at a fixed arrival time; the departure time is derived by subtracting the
 * summed segment duration, and the route reports itself as a TTL route.
 */
package com.intel.wearable.platform.timeiq.api.route;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;

import java.util.List;

/**
 * Represents {@link ARouteData} with ArrivalTime property
 *
 */
public class TtlRouteData extends ARouteData {

    private final long m_arrivalTime;

    public TtlRouteData(RouteDataType routeDataType, double aerialDistance, List<RouteSegment> routeSegments, long arrivalTime, MotType mainMotType) {
        super(routeDataType, aerialDistance, routeSegments, mainMotType);
        m_arrivalTime = arrivalTime;
    }

    @Override
    public long getArrivalTime() {
        return m_arrivalTime;
    }

    @Override
    public long getDepartureTime() {
        // E.g. arrival 1000 with segments totalling 250 means departure at 750.
        return m_arrivalTime - getRouteDuration();
    }

    @Override
    public boolean isTtlRoute() {
        return true;
    }
}
