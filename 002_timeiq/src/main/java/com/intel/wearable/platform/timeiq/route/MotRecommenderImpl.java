/*
 * Picks a mode of travel, CAR or WALK, for a TTL or ETA request. Both public methods funnel into
 * getMotRecommendation, which first validates the request and then chooses walking limits from the
 * preferred transport type. CAR short-circuits to CAR, WALK allows 5 km and 60 minutes, and a null
 * or any other type allows 1800 m and 20 minutes. Within those limits, a user already driving
 * stays in CAR and a straight-line distance over the limit means CAR. Otherwise a walking route
 * from the segmented route provider decides, through walkRouteResultAnalysis. A failed validation
 * or a failed walk route comes back as a non-success result with no mot.
 */
package com.intel.wearable.platform.timeiq.route;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.TransportType;
import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.route.EtaRouteData;
import com.intel.wearable.platform.timeiq.api.route.IRouteData;
import com.intel.wearable.platform.timeiq.api.route.RouteDataType;
import com.intel.wearable.platform.timeiq.api.route.RouteSegment;
import com.intel.wearable.platform.timeiq.api.route.SegmentType;
import com.intel.wearable.platform.timeiq.common.factory.CommonClassPool;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.utils.geo.TSOCoordinateUtils;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.internalApi.route.IMotRecommender;
import com.intel.wearable.platform.timeiq.internalApi.route.ISegmentedRouteProvider;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * <b>TSO MOT recommender</b>
 * recommends a mot for a route according to the preferred transport type,
 * the user's current mot, the aerial distance between origin and destination
 * and the duration of the walking route.
 */
public class MotRecommenderImpl implements IMotRecommender {
    private static final String TAG = "TSO " + MotRecommenderImpl.class.getSimpleName();

    private static final double MAX_WALKING_DISTANCE_IN_METERS_FOR_WALK_TRANSPORT_TYPE = 5000; // 5 Km
    /**
     * Package-private. It is compared, with a strict less-than, against the duration of the walk
     * route's first Travel segment.
     */
    static final long MAX_WALKING_TIME_IN_MILLIS_FOR_WALK_TRANSPORT_TYPE = TimeUnit.MINUTES.toMillis(60);
    private static final double MAX_WALKING_DISTANCE_IN_METERS_FOR_NO_TRANSPORT_TYPE = 1800; // 1800 meter = ~ 20 min walking
    static final long MAX_WALKING_TIME_IN_MILLIS_FOR_NO_TRANSPORT_TYPE = TimeUnit.MINUTES.toMillis(20);
    private final ITSOLogger m_logger;
    private final ITSOTimeUtil m_timeUtil;
    private final ISegmentedRouteProvider m_segmentedRouteProvider;

    public MotRecommenderImpl() {
        this(ClassFactory.getInstance());
    }

    public MotRecommenderImpl(ClassFactory classFactory) {
        this(CommonClassPool.getTSOLogger(), classFactory.resolve(ITSOTimeUtil.class), classFactory.resolve(ISegmentedRouteProvider.class));
    }

    public MotRecommenderImpl(ITSOLogger logger, ITSOTimeUtil timeUtil, ISegmentedRouteProvider segmentedRouteProvider) {
        this.m_logger = logger;
        this.m_timeUtil = timeUtil;
        this.m_segmentedRouteProvider = segmentedRouteProvider;
    }

    @Override
    public ResultData<MotType> getMotRecommendationForTTL(TSOCoordinate origin, TSOCoordinate destination, long arrivalTime,
                                                          TransportType preferredTransportType, MotType userMot) {
        // During validation, TTL requests also reject an arrival time that is already in the past.
        return getMotRecommendation(origin, destination, arrivalTime, preferredTransportType, userMot, true);
    }

    @Override
    public ResultData<MotType> getMotRecommendationForETA(TSOCoordinate origin, TSOCoordinate destination, long departureTime,
                                                          TransportType preferredTransportType, MotType userMot) {
        return getMotRecommendation(origin, destination, departureTime, preferredTransportType, userMot, false);
    }

    /**
     * time is an arrival time for TTL and a departure time for ETA. It is used for the past check
     * and forwarded unchanged to the walk route request.
     */
    private ResultData<MotType> getMotRecommendation(TSOCoordinate origin, TSOCoordinate destination, long time,
                                                     TransportType preferredTransportType, final MotType userMot, boolean isTtl) {
        ResultData<MotType> routeMot = null;

        final Result result = checkRequestValidation(isTtl, origin, destination, time);
        if (result.isSuccess()) {
            if (preferredTransportType != null) {
                // A preferred type other than CAR or WALK leaves routeMot null, so it gets the
                // default limits below, the same as a null type.
                switch (preferredTransportType) {
                    case CAR:
                        routeMot = new ResultData<>(ResultCode.SUCCESS, MotType.CAR);
                        break;
                    case WALK:
                        routeMot = getMotRecommendationAccordingToMaxDistanceAndMaxTime(origin, destination, time, userMot, isTtl, MAX_WALKING_DISTANCE_IN_METERS_FOR_WALK_TRANSPORT_TYPE, MAX_WALKING_TIME_IN_MILLIS_FOR_WALK_TRANSPORT_TYPE);
                        break;
                }
            }

            if (routeMot == null) {
                // Reached only for a null or unhandled preferred type. The WALK branch always sets
                // routeMot, because the limit method never returns null.
                routeMot = getMotRecommendationAccordingToMaxDistanceAndMaxTime(origin, destination, time, userMot, isTtl, MAX_WALKING_DISTANCE_IN_METERS_FOR_NO_TRANSPORT_TYPE, MAX_WALKING_TIME_IN_MILLIS_FOR_NO_TRANSPORT_TYPE);
            }
        } else {
            // A validation failure keeps its code and message, with no mot.
            routeMot = new ResultData<>(result.getResultCode(), result.getMessage(), null);
        }
        return routeMot;
    }

    private ResultData<MotType> getMotRecommendationAccordingToMaxDistanceAndMaxTime(TSOCoordinate origin, TSOCoordinate destination,
                                                                                     long time, final MotType userMot, boolean isTtl, final double maxWalkingDistanceInMeters, final long maxWalkingTimeInMillis) {
        ResultData<MotType> routeMot;
        // Only a current mot of CAR counts as driving; a null user mot is treated as not driving.
        final boolean isDriving = userMot != null && userMot.equals(MotType.CAR);
        m_logger.addToLog(false, TAG, "getMotRecommendation: isDriving = " + isDriving + " userMot = " + (userMot == null ? "null" : userMot.name()) + " isTtl = " + isTtl);

        // A driving user is kept in CAR before any distance or route work is done. Otherwise the
        // aerial distance decides first. For example, 2000 m exceeds the 1800 m default limit and
        // yields CAR with no route request, while under the WALK type's 5000 m it goes on to a
        // walk route. A distance exactly at the limit also goes on.
        if (isDriving) {
            m_logger.addToLog(false, TAG, "getMotRecommendation isDriving -> CAR");
            routeMot = new ResultData<>(ResultCode.SUCCESS, MotType.CAR);
        } else {
            // *** calculate the aerial distance between the origin and the destination
            double aerialDistanceInMeters = TSOCoordinateUtils.getHaversineDistanceInMeters(origin, destination);
            // **** check for failed walking - if haversine distance between origin and destination is > max walking distance => we dont send the request if we know the route result for sure
            if (aerialDistanceInMeters > maxWalkingDistanceInMeters) {
                m_logger.addToLog(false, TAG, "getMotRecommendation aerialDistanceInMeters = " + aerialDistanceInMeters
                        + " > " + maxWalkingDistanceInMeters + " -> CAR ");
                routeMot = new ResultData<>(ResultCode.SUCCESS, MotType.CAR);
            } else {
                // get route for Mot.Walk
                ResultData<EtaRouteData> walkRoute = m_segmentedRouteProvider.getETA(origin, destination, time, userMot, MotType.WALK);
                // The walk route is requested with the user's current mot as context, WALK as the
                // requested mode, and the request's time value.
                if (walkRoute.isSuccess()) {
                    EtaRouteData walkRouteData = walkRoute.getData();
                    // The route is judged against the time limit that matches the chosen transport
                    // type: 60 minutes for WALK, 20 minutes otherwise.
                    MotType resultMotType = walkRouteResultAnalysis(walkRouteData, maxWalkingTimeInMillis);
                    if (resultMotType != null) {
                        m_logger.addToLog(false, TAG, "getMotRecommendation aerialDistanceInMeters = " + aerialDistanceInMeters
                                + " walk route type = " + walkRouteData.getRouteDataType().name() + " walkRouteResultAnalysis OK -> " + resultMotType.name());
                        routeMot = new ResultData<>(ResultCode.SUCCESS, resultMotType);
                    } else {
                        // this should never happen
                        m_logger.addToLog(true, TAG, "getMotRecommendation aerialDistanceInMeters = " + aerialDistanceInMeters
                                + " resultMotType == null !!!  -> some bug?? ");
                        // walkRouteResultAnalysis returns null when the route type matches none of
                        // its cases or when a WALK route has no Travel segment. That case is
                        // reported as GENERAL_ILLEGAL_PARAMETER_VALUE with no mot.
                        routeMot = new ResultData<>(ResultCode.GENERAL_ILLEGAL_PARAMETER_VALUE, "There is some bug! We asked for walk route and we got routeDataType that correspond to car route", null);
                    }
                } else {
                    // no walk route - so no recommendation
                    ResultCode walkRouteResultCode = walkRoute.getResultCode();
                    m_logger.addToLog(false, TAG, "getMotRecommendation aerialDistanceInMeters = " + aerialDistanceInMeters
                            + " walkRouteResultCode = " + walkRouteResultCode + " walkRouteMessage = " + walkRoute.getMessage() + " -> no walk route - should retry");
                    // The provider's result code is passed on with null data, so the caller sees a
                    // non-success result and no mot.
                    routeMot = new ResultData<>(walkRouteResultCode, null);
                }
            }

        }
        return routeMot;
    }

    /**
     * Maps the walk route's type to a mot. TOO_FAR_FOR_WALKING gives CAR, AT_DESTINATION and
     * NEAR_DESTINATION give WALK, and WALK is judged by its duration. Any other type returns null.
     */
    MotType walkRouteResultAnalysis(IRouteData walkRouteData, final long maxTimeToWalkInMillis) {

        RouteDataType routeDataType = walkRouteData.getRouteDataType();
        MotType resultMotType = null;
        switch (routeDataType) {
            case TOO_FAR_FOR_WALKING:
                // no recommendation - user will have to drive
                resultMotType = MotType.CAR;
                break;

            case AT_DESTINATION:
                // this route will yield no-travel anyway even if user is driving
                resultMotType = MotType.WALK;
                break;

            case NEAR_DESTINATION:
                // this route will yield no-travel anyway even if user is driving
                resultMotType = MotType.WALK;
                break;

            case WALK:
                // if walk - get the instructions
                // ** check for failed walking - if walk is longer than the max walking time -> recommend to drive
                List<RouteSegment> segments = walkRouteData.getRouteSegments();
                // Only the first Travel segment is judged, and the loop stops there. With a
                // 20-minute limit, a 25-minute segment gives CAR and a 15-minute one gives WALK.
                // Exactly 20 minutes gives CAR, because the test is strictly less than.
                for (RouteSegment segment : segments) {
                    if (segment.getSegmentType().equals(SegmentType.Travel)) {
                        m_logger.addToLog(false, TAG, "walkRouteResultAnalysis: check if the route < 20minutes  travel_segment = " + segment.toString());
                        if (segment.getSegmentDuration() < maxTimeToWalkInMillis) {
                            resultMotType = MotType.WALK;
                        } else {
                            // no recommendation - user will have to drive
                            resultMotType = MotType.CAR;
                        }
                        break;
                    }
                }
                break;
        }
        return resultMotType;
    }

    /**
     * Checks run in order: origin, destination, then a past arrival time, so only the first
     * failure is reported. ETA requests skip the time check, so any departure time passes.
     */
    Result checkRequestValidation(boolean isTTL, TSOCoordinate origin, TSOCoordinate destination, long time) {
        Result res;
        if (origin == null) {
            // no origin
            m_logger.addToLog(false, TAG, (isTTL ? "TTL" : "ETA") + " checkRequestValidation: nullError: origin is null");
            res = new Result(ResultCode.GENERAL_NULL_ERROR, "Origin cannot be null");
        } else if (destination == null) {
            // no destination
            m_logger.addToLog(false, TAG, (isTTL ? "TTL" : "ETA") + " checkRequestValidation: nullError: destination is null");
            res = new Result(ResultCode.GENERAL_NULL_ERROR, "Destination cannot be null");
        } else if (isTTL && time < m_timeUtil.getCurrentTimeMillis()) {
            // no arrivaltime in the past
            m_logger.addToLog(false, TAG, "TTL checkRequestValidation: arrivalTime is in the past");
            res = new Result(ResultCode.ROUTE_REQUEST_FOR_TTL_IN_THE_PAST, "Arrival time cannot be in the past");
        } else {
            res = new Result(ResultCode.SUCCESS);
        }
        return res;
    }
}
