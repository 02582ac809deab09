package com.intel.wearable.platform.timeiq.internalApi.route;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.routeprovider.routing.RouteInfo;

import java.util.concurrent.TimeUnit;

/**
 *instance which  platform use to access Route information
 */
public interface IBasicRouteProvider {
    //these defaults are used when we must have specified values
    float ORIGIN_CACHE_RADIUS_THRESHOLD_METERS = 250f;
    /**
     * Radii are in meters. The 50 m destination default tolerates one fifth of the 250 m origin
     * default.
     */
    float DESTINATION_CACHE_RADIUS_THRESHOLD_METERS = 50f;
    /**
     * TimeUnit conversion gives 60000 ms, the unit timeCacheThreshold expects.
     */
    long TIME_CACHE_THRESHOLD_MILLIS = TimeUnit.MINUTES.toMillis(1);

    /**
     * Tries to get route travel time from external server
     * @param origin
     * @param destination
     * @param eventId - used for attaching the request and response together
     * @param mot
     * @param breakRoute - should the route should be broken into several sections
     * @param originCacheRadiusMeters - try using values which are in the cache to return the answer - this is the deviation allowed from origin
     * @param destinationCacheRadiusMeters - try using values which are in the cache to return the answer - this is the deviation allowed from destination
     * @param timeCacheThreshold - try using values which are in the cache to return the answer - this is the deviation allowed from time
     * @return an estimation of travel time
     */
    public ResultData<RouteInfo> getTTL(TSOCoordinate origin, TSOCoordinate destination,
                                        String eventId, MotType mot, Boolean breakRoute,
                                        float originCacheRadiusMeters, float destinationCacheRadiusMeters, long timeCacheThreshold);

    /**
     * Tries to get route planned eta from external server
     * @param origin
     * @param destination
     * @param eventId - request source, to correlate route and events
     * @param mot
     * @param breakRoute - should the route should be broken into several sections
     * @param originCacheRadiusMeters - try using values which are in the cache to return the answer - this is the deviation allowed from origin
     * @param destinationCacheRadiusMeters - try using values which are in the cache to return the answer - this is the deviation allowed from destination
     * @param timeCacheThreshold - try using values which are in the cache to return the answer - this is the deviation allowed from time
     * @return an estimation of eta
     */
    public ResultData<RouteInfo> getETA(TSOCoordinate origin, TSOCoordinate destination,
                                        String eventId, MotType mot, Boolean breakRoute,
                                        float originCacheRadiusMeters, float destinationCacheRadiusMeters, long timeCacheThreshold);

    /**
     * Overload without cache tolerances. Which thresholds apply is left to the implementation.
     */
    public ResultData<RouteInfo> getTTL(TSOCoordinate origin, TSOCoordinate destination,
                                        String eventId, MotType mot, Boolean breakRoute);

    /**
     * ETA counterpart of the overload above, with the same five arguments.
     */
    public ResultData<RouteInfo> getETA(TSOCoordinate origin, TSOCoordinate destination,
                                        String eventId, MotType mot, Boolean breakRoute);
}
