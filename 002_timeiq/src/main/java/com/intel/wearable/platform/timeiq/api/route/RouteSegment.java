/*
 * Immutable description of one leg of a route: its type, start time, duration, endpoints, mode of
 * transport and routing details, all fixed at construction. ARouteData sums the durations of its
 * segments and takes the origin of the first segment and the destination of the last, so a list of
 * these makes up a whole route. Equality and hashing cover all seven fields.
 */
package com.intel.wearable.platform.timeiq.api.route;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.common.utils.time.TimeFormatUtil;
import com.intel.wearable.platform.timeiq.routeprovider.routing.RouteInfo;

/**
 * <p>Segment descriptor. Containing segment type, start time, duration, origin/destination coordinates,
 * route info and mode of transport.</p>
 */
public class RouteSegment {

    /**
     * Values are stored as given with no checks; note that the argument order puts motType before
     * routeInfo.
     */
    public RouteSegment(SegmentType segmentType, long startTime, long duration, TSOCoordinate origin, TSOCoordinate destination,
                        MotType motType, RouteInfo routeInfo) {
        this.m_segmentType = segmentType;
        this.m_startTime = startTime;
        this.m_duration = duration;
        this.m_origin = origin;
        this.m_destination = destination;
        this.m_routeInfo = routeInfo;
        this.m_motType = motType;
    }

    /**
     * Declared after the constructor; being final, each field is assigned exactly once there.
     */
    private final SegmentType m_segmentType;
    private final long m_startTime;
    private final long m_duration;
    private final TSOCoordinate m_origin;
    private final TSOCoordinate m_destination;
    private final RouteInfo m_routeInfo;
    private final MotType m_motType;

    @Override
    public String toString() {
        // Origin, destination and routeInfo print as "null" when absent, while the segment type
        // and mode of transport are read through name() directly, so those two are expected to be
        // set.
        return "type: " + m_segmentType.name() + "\nstartTime:" + TimeFormatUtil.timeToStr(m_startTime) + "\nduration: " + TimeFormatUtil.delayToStr(m_duration)
                + "\norigin: " + (m_origin == null ? "null" : m_origin.toString()) + "\ndestination: " + (m_destination == null ? "null" : m_destination.toString())
                + "\nrouteInfo:" + (m_routeInfo == null ? "null" : m_routeInfo.toString()) + "\nmotType:" + m_motType.name();
    }

    public long getSegmentStartTime() {
        return m_startTime;
    }

    /**
     * ARouteData adds these values together to get the duration of the whole route.
     */
    public long getSegmentDuration() {
        return m_duration;
    }

    public SegmentType getSegmentType() {
        return m_segmentType;
    }

    public TSOCoordinate getOrigin() {
        return m_origin;
    }

    public TSOCoordinate getDestination() {
        return m_destination;
    }

    public MotType getMotType() {
        return m_motType;
    }

    public RouteInfo getRouteInfo() {
        return m_routeInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RouteSegment that = (RouteSegment) o;

        if (m_startTime != that.m_startTime) return false;
        if (m_duration != that.m_duration) return false;
        // Enum fields are compared by identity, which works for enum constants and also handles
        // null on either side.
        if (m_segmentType != that.m_segmentType) return false;
        if (m_origin != null ? !m_origin.equals(that.m_origin) : that.m_origin != null) return false;
        if (m_destination != null ? !m_destination.equals(that.m_destination) : that.m_destination != null)
            return false;
        if (m_routeInfo != null ? !m_routeInfo.equals(that.m_routeInfo) : that.m_routeInfo != null) return false;
        return m_motType == that.m_motType;

    }

    @Override
    public int hashCode() {
        int result = m_segmentType != null ? m_segmentType.hashCode() : 0;
        // Folds the 64-bit value into 32 bits by XORing its high half into its low half, the same
        // result Long.hashCode gives; e.g. 5 hashes to 5.
        result = 31 * result + (int) (m_startTime ^ (m_startTime >>> 32));
        result = 31 * result + (int) (m_duration ^ (m_duration >>> 32));
        result = 31 * result + (m_origin != null ? m_origin.hashCode() : 0);
        result = 31 * result + (m_destination != null ? m_destination.hashCode() : 0);
        result = 31 * result + (m_routeInfo != null ? m_routeInfo.hashCode() : 0);
        result = 31 * result + (m_motType != null ? m_motType.hashCode() : 0);
        return result;
    }
}
