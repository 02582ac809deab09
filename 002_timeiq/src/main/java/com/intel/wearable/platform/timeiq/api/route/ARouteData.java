/*
 * Shared base for route results: it stores the segment list, aerial distance, route data type and
 * main mode of transport, and derives duration, origin and destination from the segments.
 * Subclasses supply either a departure or an arrival time and compute the other from
 * getRouteDuration, which toString also relies on.
 */
package com.intel.wearable.platform.timeiq.api.route;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.common.utils.time.TimeFormatUtil;

import java.util.List;

/**
 * Auxiliary abstract base for providers' route data implementation
 *
 */
public abstract class ARouteData implements IRouteData{

    protected final RouteDataType m_routeDataType;
    protected final double m_aerialDistance;
    protected final List<RouteSegment> m_routeSegments;
    private final MotType m_mainMotType;

    /**
     * -1 marks the duration as not yet computed; getRouteDuration replaces it with the summed
     * segment durations on first use.
     */
    protected long m_routeDuration = -1;


    public ARouteData(RouteDataType routeDataType, double aerialDistance, List<RouteSegment> routeSegments, MotType mainMotType) {
        m_routeSegments = routeSegments;
        m_routeDataType = routeDataType;
        m_aerialDistance = aerialDistance;
        m_mainMotType = mainMotType;
    }

    @Override
    public RouteDataType getRouteDataType() {
        return m_routeDataType;
    }

    @Override
    public MotType getMainMotType() {
        return m_mainMotType;
    }

    @Override
    public long getRouteDuration()
    {
        // Computed once and cached, so changes made to the segment list after the first call are
        // not reflected. A null list gives 0; e.g. segments of 300 and 600 give 900.
        if(m_routeDuration < 0 )
        {
            m_routeDuration = 0;
            if(m_routeSegments != null)
                for(RouteSegment segment : m_routeSegments)
                {
                    m_routeDuration += segment.getSegmentDuration();
                }
        }

        return m_routeDuration;
    }

    @Override
    public TSOCoordinate getRouteOrigin() {
        // The route starts where its first segment starts and ends where its last segment ends; a
        // null or empty list yields null.
        TSOCoordinate origin = null;
        if(m_routeSegments != null && !m_routeSegments.isEmpty())
            origin = m_routeSegments.get(0).getOrigin();

        return origin;
    }

    @Override
    public TSOCoordinate getRouteDestination() {
        TSOCoordinate destination = null;
        if(m_routeSegments != null && !m_routeSegments.isEmpty())
            destination = m_routeSegments.get(m_routeSegments.size()-1).getDestination();

        return destination;
    }

    @Override
    public double getAerialDistance() {
        return m_aerialDistance;
    }

    @Override
    public List<RouteSegment> getRouteSegments() {
        return m_routeSegments;
    }

    @Override
    public String toString() {
        String segments = "";
        if(m_routeSegments != null)
            for(RouteSegment seg : m_routeSegments)
            {
                segments += " * "+seg.toString()+"\n";
            }

        // Calls the subclass's arrival and departure getters, which in turn trigger the duration
        // computation.
        return "m_routeDuration = "+ TimeFormatUtil.delayToStr(getRouteDuration()) +
                " arrivalTime = " + TimeFormatUtil.timeToStr(getArrivalTime()) +
                " departureTime = " + TimeFormatUtil.timeToStr(getDepartureTime()) +
                "\nsegments:\n"+ segments;
    }
}
