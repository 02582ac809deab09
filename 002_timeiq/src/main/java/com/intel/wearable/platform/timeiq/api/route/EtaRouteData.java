/*
 * Route data anchored at a fixed departure time; the arrival time is derived by adding the summed
 * segment duration, and the route reports itself as not a TTL route.
 */
package com.intel.wearable.platform.timeiq.api.route;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;

import java.util.List;

/**
 * Represents {@link ARouteData} with DepartureTime property
 *
 */
public class EtaRouteData extends ARouteData {

    private final long m_departureTime;

    public EtaRouteData(RouteDataType routeDataType, double aerialDistance, List<RouteSegment> routeSegments, long departureTime, MotType mainMotType)
    {
        super(routeDataType, aerialDistance, routeSegments, mainMotType);

        m_departureTime = departureTime;
    }

    @Override
    public long getArrivalTime() {
        // E.g. departure 1000 with segments totalling 250 arrives at 1250.
        return m_departureTime + getRouteDuration();
    }

    @Override
    public long getDepartureTime() {
        return m_departureTime;
    }

    @Override
    public boolean isTtlRoute() {
        return false;
    }
}
