package com.intel.wearable.platform.timeiq.api.route;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;

import java.util.List;

/**
 * Provides principle route information: duration, origin/destination, route, time info and the type of data
 *
 */
public interface IRouteData {

    RouteDataType getRouteDataType();
    MotType getMainMotType();


    /**
     * In ARouteData this is the sum of segment durations. It is cached after the first call and is
     * 0 when there are no segments.
     */
    long getRouteDuration();

    /**
     * One of arrival and departure is stored and the other is derived from the duration.
     * isTtlRoute tells which one is stored.
     */
    long getArrivalTime();

    long getDepartureTime();

    /**
     *  returns the full list of route segments, null if not provided by the used router.
     *
     */
    List<RouteSegment> getRouteSegments();

    /**
     * returns the coordinate this route starts from, null if not provided by the used router.
     */
    TSOCoordinate getRouteOrigin();

    /**
     * returns the coordinate the route ends in, null if not provided by the used router.
     */
    TSOCoordinate getRouteDestination();

    /**
     * returns the aerial distance of the route.
     */
    double getAerialDistance();


    /**
     * returns whether this route is based on a given arrival time
     */
    boolean isTtlRoute();
}
