/*
 * Stands in for a real routing service. Unless a canned result has been set, it estimates a route
 * from the straight-line haversine distance between the two coordinates and a fixed speed: 60 km/h
 * for CAR and 5 km/h for anything else. getTTL and getETA both take their minutes from
 * getTravelTime, and getTTL also checks the arrival time against the injected clock. The short
 * overloads delegate to the long ones with fixed cache thresholds.
 */
package com.intel.wearable.platform.timeiq.route;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.common.externallibs.ITimeUtil_ISO8601;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.utils.geo.TSOCoordinateUtils;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.internalApi.route.IBasicRouteProvider;
import com.intel.wearable.platform.timeiq.routeprovider.routing.RouteInfo;
import com.intel.wearable.platform.timeiq.routeprovider.routing.TrafficIndication;

import java.text.ParseException;
import java.util.concurrent.TimeUnit;

public class BasicRouteProviderStub implements IBasicRouteProvider {
    private static final double WALK_SPEED_KM_H = 5;
    private static final double CAR_SPEED_KM_H = 60;
    /**
     * Canned result. While it is non-null, every getTTL and getETA overload returns it unchanged
     * and skips all computation. It is null by default and is set through setRouteResult.
     */
    private ResultData<RouteInfo> m_routeResult = null;
    private final ITSOTimeUtil m_timeUtil;
    private final ITimeUtil_ISO8601 m_timeUtil_ISO8601;

    /**
     * Resolves both time utilities from the global ClassFactory instance.
     */
    public BasicRouteProviderStub() {
        this(ClassFactory.getInstance());
    }

    public BasicRouteProviderStub(ClassFactory classFactory) {
        this(classFactory.resolve(ITSOTimeUtil.class), classFactory.resolve(ITimeUtil_ISO8601.class));
    }

    public BasicRouteProviderStub(ITSOTimeUtil timeUtil, ITimeUtil_ISO8601 timeUtil_ISO8601) {
        m_timeUtil = timeUtil;
        m_timeUtil_ISO8601 = timeUtil_ISO8601;
    }

    /**
     * Passing null restores the computed behaviour.
     */
    public void setRouteResult(ResultData<RouteInfo> routeResult) {
        m_routeResult = routeResult;
    }

    @Override
    public ResultData<RouteInfo> getTTL(TSOCoordinate origin, TSOCoordinate destination, String arrivalTime, MotType motType, Boolean prioritize,
            float originCacheRadiusThreshold, float destinationCacheRadiusThreshold, long timeCacheThresholdMillis) {
        if (m_routeResult != null) {
            return m_routeResult;
        }

        // The clock is read once, so the overdue check and the departure check compare against the
        // same instant.
        final long now = m_timeUtil.getCurrentTimeMillis();
        long arrivalTimeAsLong;
        try {
            // A parse failure prints the stack trace and surfaces as an IllegalArgumentException
            // rather than as a result code.
            arrivalTimeAsLong = m_timeUtil_ISO8601.getMillisFromIso(arrivalTime);
        } catch (ParseException e) {
            e.printStackTrace();
            throw new IllegalArgumentException("Arrival time cannot be parsed",e);
        }
        // An arrival strictly before now is overdue. An arrival equal to now passes on to the
        // departure check.
        if (arrivalTimeAsLong < now) {
            return new ResultData<>(ResultCode.TTL_IS_OVERDUE,null,null);
        }

        RouteInfo routeInfo = null;
        Double distanceInMeters = TSOCoordinateUtils.getHaversineDistanceInMeters(origin, destination);
        if(distanceInMeters == null) {
            throw new IllegalArgumentException("Distance was null for origin: '" + origin + "' and destination: '" + destination + "'");
        }

        Integer travelTime = getTravelTime(origin,destination,motType);
        if(travelTime == null) {
            throw new IllegalArgumentException("Travel time was null for origin: '" + origin + "' , destination: '" + destination + "' and motType:'" + motType + "'");
        }

        // Departure is the arrival minus the whole-minute travel time. For example, 1000 m on foot
        // takes 12 minutes, so departure must be 720000 ms before arrival; if that instant is
        // already past, the destination cannot be reached in time.
        final long evaluatedDepartureTime = arrivalTimeAsLong - TimeUnit.MINUTES.toMillis(travelTime);
        if (evaluatedDepartureTime < now) {
            return new ResultData<>(ResultCode.TTL_CANNOT_REACH_DESTINATION_IN_TIME,null,null);
        }

        // Distance goes in both as a float and as an int truncated toward zero. This method
        // reports HEAVY_TRAFFIC, while getETA reports NO_TRAFFIC.
        routeInfo = new RouteInfo(motType,(float) distanceInMeters.doubleValue(),(int) distanceInMeters.doubleValue(),travelTime, TrafficIndication.HEAVY_TRAFFIC,0,"",null);
        return new ResultData<>(ResultCode.SUCCESS,null,routeInfo);
    }

    @Override
    public ResultData<RouteInfo> getETA(TSOCoordinate origin, TSOCoordinate destination, String departureTime, MotType motType, Boolean prioritize,
            float originCacheRadiusThreshold, float destinationCacheRadiusThreshold, long timeCacheThresholdMillis) {
        if (m_routeResult != null) {
            return m_routeResult;
        }

        Double distanceInMeters = TSOCoordinateUtils.getHaversineDistanceInMeters(origin, destination);
        RouteInfo routeInfo = null;

        Integer travelTime = getTravelTime(origin,destination,motType);
        // A null travel time still yields SUCCESS, with null route data instead of an exception.
        if(travelTime != null){
            routeInfo = new RouteInfo(motType,(float) distanceInMeters.doubleValue(),(int) distanceInMeters.doubleValue(),travelTime, TrafficIndication.NO_TRAFFIC,0,"",null);
        }
        return new ResultData<>(ResultCode.SUCCESS,null,routeInfo);
    }

    @Override
    public ResultData<RouteInfo> getETA(TSOCoordinate origin, TSOCoordinate destination, String departureTime, MotType motType, Boolean prioritize) {
        // Default cache thresholds: 250 for the origin, 50 for the destination, plus the shared
        // TIME_CACHE_THRESHOLD_MILLIS.
        return getETA(origin, destination, departureTime, motType, prioritize, 250.0F,
                50.0F, TIME_CACHE_THRESHOLD_MILLIS);
    }

    @Override
    public ResultData<RouteInfo> getTTL(TSOCoordinate origin, TSOCoordinate destination, String arrivalTime, MotType motType, Boolean prioritize) {
        return getTTL(origin, destination, arrivalTime, motType, prioritize, 250.0F, 50.0F,
                TIME_CACHE_THRESHOLD_MILLIS);
    }

    /**
     * Returns null only when the haversine distance is null. Dividing the meters by the km/h speed
     * and then by 16.6666 gives minutes, truncated by the int cast. For example, 1000 m by CAR is
     * 1000 / 60 / 16.6666 ≈ 1.00001, so 1 minute; any trip shorter than a minute becomes 0.
     */
    public static Integer getTravelTime(TSOCoordinate origin, TSOCoordinate destination, MotType motType) {
        Integer travelTime = null;
        Double distanceInMeters = TSOCoordinateUtils.getHaversineDistanceInMeters(origin, destination);
        if(distanceInMeters != null) {
            // Only CAR uses car speed; null and every other mode fall back to walking speed.
            final boolean isDrive = motType != null && motType.equals(MotType.CAR);
            final double speed = isDrive ? CAR_SPEED_KM_H : WALK_SPEED_KM_H;
            // meters per minute at 1 km/h
            travelTime = (int) (distanceInMeters / speed / 16.6666);
        }
        return travelTime;
    }

}
