/*
 * Builds a fixed, made-up segmented route in place of a real routing query, for TTL working
 * backward from an arrival time and for ETA working forward from a departure time. Both methods
 * produce the same five segments in time order: in-door wait, walk to car, drive, park, and walk
 * from car to door. Before building anything, each method first checks its force-null flag and
 * then its canned result, both set through the setters. The route's total distance is the straight
 * great-circle distance between the two points, not a sum over the segments.
 */
package com.intel.wearable.platform.timeiq.route;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.route.EtaRouteData;
import com.intel.wearable.platform.timeiq.api.route.RouteDataType;
import com.intel.wearable.platform.timeiq.api.route.RouteSegment;
import com.intel.wearable.platform.timeiq.api.route.SegmentType;
import com.intel.wearable.platform.timeiq.api.route.TtlRouteData;
import com.intel.wearable.platform.timeiq.common.utils.geo.TSOCoordinateUtils;
import com.intel.wearable.platform.timeiq.internalApi.route.ISegmentedRouteProvider;

import java.util.Vector;

public class SegmentedRouteProviderImplDebug implements ISegmentedRouteProvider {
    /**
     * These durations are added to or subtracted from the given time with no unit conversion, so
     * they are in whatever unit that time uses; together they span 54.
     */
    private static final long TIME_TO_DOOR = 5;
    private static final long TIME_TO_CAR = 10;
    private static final long TRAVEL_TIME = 20;
    private static final long PARK_TIME = 12;
    private static final long CAR_TO_DOOR = 7;
    /**
     * When set, the matching get method returns null before anything else is checked.
     */
    private boolean m_ttlShouldReturnNull = false;
    private boolean m_etaShouldReturnNull = false;

    /**
     * When non-null, the matching get method returns this object as is, in place of a built route;
     * setting it back to null brings the built route back.
     */
    private ResultData<TtlRouteData> m_ttlResult;
    private ResultData<EtaRouteData> m_etaResult;


    public void setTtlResult(ResultData<TtlRouteData> ttlResult) {
        m_ttlResult = ttlResult;
    }

    /**
     * Overload that sets the force-null flag rather than a canned result; true takes priority even
     * over a result already set.
     */
    public void setTtlResult(boolean ttlShouldReturnNull) {
        m_ttlShouldReturnNull = ttlShouldReturnNull;
    }

    public void setEtaResult(ResultData<EtaRouteData> etaResult) {
        m_etaResult = etaResult;
    }

    public void setEtaResult(boolean etaShouldReturnNull) {
        m_etaShouldReturnNull = etaShouldReturnNull;
    }

    @Override
    public ResultData<TtlRouteData> getTTL(TSOCoordinate origin, TSOCoordinate destination, long arrivalTime, MotType userMot, MotType routeMot) {
        // The order of checks decides which override wins: force-null first, then the canned
        // result, then the null-coordinate check.
        if (m_ttlShouldReturnNull) {
            return null;
        }
        if (m_ttlResult != null) {
            return m_ttlResult;
        }
        // Validate input
        if (origin == null || destination == null) {
            return null;
        }

        // Create and return a mock response.
        Vector<RouteSegment> segments = new Vector<RouteSegment>();
        // The route is built backward from arrival. For arrivalTime 1000, the segments start at
        // 993 (car to door), 981 (park), 961 (drive), 951 (to car) and 946 (in door).
        long tmpStartTime = arrivalTime;

        // CarToDoor
        tmpStartTime = tmpStartTime - CAR_TO_DOOR;
        segments.add(new RouteSegment(SegmentType.Park, tmpStartTime, CAR_TO_DOOR, origin, destination,
                MotType.WALK, null));

        //park time
        tmpStartTime = tmpStartTime - PARK_TIME;
        // Each earlier segment is inserted at index 0, so the list stays in time order even though
        // it is built last-to-first.
        segments.insertElementAt(new RouteSegment(SegmentType.Park, tmpStartTime, PARK_TIME, origin, destination,
                MotType.CAR, null), 0);

        //travel time
        tmpStartTime = tmpStartTime - TRAVEL_TIME;
        segments.insertElementAt(new RouteSegment(SegmentType.Travel, tmpStartTime, TRAVEL_TIME, origin, destination,
                MotType.CAR, null), 0);

        //timeToCar
        tmpStartTime = tmpStartTime - TIME_TO_CAR;
        segments.insertElementAt(new RouteSegment(SegmentType.TimeToCar, tmpStartTime, TIME_TO_CAR, origin, origin,
                MotType.WALK, null), 0);

        // time to Door
        tmpStartTime = tmpStartTime - TIME_TO_DOOR;
        segments.insertElementAt(new RouteSegment(SegmentType.OriginInDoor, tmpStartTime, TIME_TO_DOOR, origin, origin,
                MotType.STATIONARY, null), 0);

        // The Haversine great-circle distance between origin and destination, used as the route's
        // total distance.
        double totalDistanceInMeters = TSOCoordinateUtils.getHaversineDistanceInMeters(origin, destination);
        // The type is DRIVE only when routeMot is CAR; any other mode, and null, gives WALK.
        // routeMot is also stored on the result as given.
        TtlRouteData ttlRouteData = new TtlRouteData(routeMot != null && routeMot == MotType.CAR ? RouteDataType.DRIVE : RouteDataType.WALK, totalDistanceInMeters, segments, arrivalTime, routeMot);

        return new ResultData<>(ResultCode.SUCCESS, ttlRouteData);
    }

    @Override
    public ResultData<EtaRouteData> getETA(TSOCoordinate origin, TSOCoordinate destination, long departureTime, MotType userMot, MotType routeMot) {
        if (m_etaShouldReturnNull) {
            return null;
        }
        if (m_etaResult != null) {
            return m_etaResult;
        }
        // Validate input
        if (origin == null || destination == null) {
            return null;
        }

        // Create and return a mock response.
        Vector<RouteSegment> segments = new Vector<RouteSegment>();
        // The route is built forward from departure. For departureTime 1000, the segments start at
        // 1000, 1005, 1015, 1035 and 1047, and the last one ends at 1054.
        long tmpStartTime = departureTime;

        // Time to Door
        segments.add(new RouteSegment(SegmentType.OriginInDoor, tmpStartTime, TIME_TO_DOOR, origin, origin,
                MotType.STATIONARY, null));
        // The start time moves forward only after each segment is added, so every segment begins
        // where the one before it ends.
        tmpStartTime = tmpStartTime + TIME_TO_DOOR;

        //timeToCar
        segments.add(new RouteSegment(SegmentType.TimeToCar, tmpStartTime, TIME_TO_CAR, origin, origin,
                MotType.WALK, null));
        tmpStartTime = tmpStartTime + TIME_TO_CAR;

        //travel time
        segments.add(new RouteSegment(SegmentType.Travel, tmpStartTime, TRAVEL_TIME, origin, destination,
                MotType.CAR, null));
        tmpStartTime = tmpStartTime + TRAVEL_TIME;

        //park time
        segments.add(new RouteSegment(SegmentType.Park, tmpStartTime, PARK_TIME, origin, destination,
                MotType.CAR, null));
        tmpStartTime = tmpStartTime + PARK_TIME;

        // CarToDoor
        segments.add(new RouteSegment(SegmentType.Park, tmpStartTime, CAR_TO_DOOR, origin, destination,
                MotType.WALK, null));

        double totalDistanceInMeters = TSOCoordinateUtils.getHaversineDistanceInMeters(origin, destination);
        // Chooses DRIVE or WALK by the same rule as getTTL; the result carries the departure time
        // passed in, not the computed end time.
        EtaRouteData etaRouteData = new EtaRouteData(routeMot != null && routeMot == MotType.CAR ? RouteDataType.DRIVE : RouteDataType.WALK, totalDistanceInMeters, segments, departureTime, routeMot);

        return new ResultData<>(ResultCode.SUCCESS, etaRouteData);
    }
}
