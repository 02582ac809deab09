/*
 * Plans door-to-door trips as ordered lists of timed route segments. A TTL plan works backward
 * from a required arrival time, and an ETA plan works forward from a departure time. Both public
 * entry points validate the request and measure the straight-line distance. They then either
 * answer at once with a distance-based verdict or hand off to a walk planner or a car planner. The
 * planners chain small builders; each adds one segment and returns the next boundary time, which
 * the next builder takes as input. Travel legs come from the basic route provider, fixed legs from
 * the duration getters, and the parked car's position from the user state module.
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
import com.intel.wearable.platform.timeiq.api.userstate.UserStateData;
import com.intel.wearable.platform.timeiq.common.externallibs.ITimeUtil_ISO8601;
import com.intel.wearable.platform.timeiq.common.factory.CommonClassPool;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.utils.geo.TSOCoordinateUtils;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.internalApi.route.IBasicRouteProvider;
import com.intel.wearable.platform.timeiq.internalApi.route.ISegmentedRouteProvider;
import com.intel.wearable.platform.timeiq.routeprovider.routing.RouteInfo;
import com.intel.wearable.platform.timeiq.userstate.IUserStateManagerModule;

import java.util.Vector;
import java.util.concurrent.TimeUnit;

/**
 * The only fields are final collaborators; each request builds its own segment vector, so no
 * segment list outlives a call.
 */
public class SegmentedRouteProviderImpl implements ISegmentedRouteProvider {
    /**
     * Prefix attached to every log entry this class writes.
     */
    private static final String TAG = "TSO " + SegmentedRouteProviderImpl.class.getSimpleName();

    /**
     * Straight-line limits in meters: a car request beyond 450000 m or a walk request beyond 25000
     * m is answered without routing, and anything under 50 m counts as already at the destination.
     */
    static final double TOO_FAR_FOR_DRIVING_DISTANCE = 450000D;
    static final double TOO_FAR_FOR_WALKING_DISTANCE = 25000D;
    static final double AT_DESTINATION_DISTANCE = 50D;
    /**
     * Travel legs shorter than this many whole minutes mark the plan as close by; a 2-minute leg
     * qualifies, a 3-minute leg does not.
     */
    private static final int NEAR_LOCATION_TIME_MINUTES = 3;

    /**
     * Fixed segment durations in milliseconds: the origin and destination indoor legs are
     * zero-length, while walking to the car and parking take 5 minutes (300000 ms) each. Segment
     * builders read them through the public getters at the end of the class.
     */
    protected static final long ORIGIN_INDOOR = 0;
    protected static final long TIME_TO_CAR = TimeUnit.MINUTES.toMillis(5);
    protected static final long PARK_TIME = TimeUnit.MINUTES.toMillis(5);
    protected static final long DESTINATION_INDOOR = 0;
    /**
     * Supplies the car's last known position; when it has none, the car planners route the drive
     * from the user's origin instead.
     */
    private final IUserStateManagerModule m_userState;
    /**
     * Computes single-leg walk or car routes; every travel duration and every routed walk-to-car
     * duration comes from it.
     */
    private final IBasicRouteProvider m_basicRouteProvider;
    /**
     * Turns millisecond timestamps into ISO-8601 text, the form in which the basic route provider
     * receives its time argument.
     */
    private final ITimeUtil_ISO8601 m_timeUtil_ISO8601;
    private final ITSOLogger m_logger;
    /**
     * Source of the current time for the two past-time checks made on TTL requests.
     */
    private final ITSOTimeUtil m_timeUtil;

    /**
     * Resolves every collaborator from the shared class factory and common pool, so each must be
     * registered there before this constructor runs.
     */
    public SegmentedRouteProviderImpl(){
        this(ClassFactory.getInstance().resolve(IUserStateManagerModule.class),
                ClassFactory.getInstance().resolve(IBasicRouteProvider.class),
                ClassFactory.getInstance().resolve(ITimeUtil_ISO8601.class),
                CommonClassPool.getTSOLogger(),
                ClassFactory.getInstance().resolve(ITSOTimeUtil.class));
    }

    /**
     * Takes collaborators directly with no null checks; all five are dereferenced by the planning
     * methods, so a null argument only fails when it is first used.
     */
    public SegmentedRouteProviderImpl(final IUserStateManagerModule userState, final IBasicRouteProvider basicRouteProvider,
                final ITimeUtil_ISO8601 timeUtil_ISO8601, final ITSOLogger logger, final ITSOTimeUtil timeUtil){
        m_userState = userState;
        m_basicRouteProvider = basicRouteProvider;
        m_timeUtil_ISO8601 = timeUtil_ISO8601;
        m_logger = logger;
        m_timeUtil = timeUtil;
    }

    /**
     * Plans backward from arrivalTime. A null userMot counts as not driving. Validation errors
     * come back with null data. Distance verdicts come back as SUCCESS with no routing call.
     * Otherwise a CAR routeMot goes to the car planner, and any other route mode goes to the walk
     * planner.
     */
    @Override
    public ResultData<TtlRouteData> getTTL(final TSOCoordinate origin, final TSOCoordinate destination, long arrivalTime, MotType userMot, MotType routeMot) {
        final boolean isDriving = userMot != null && userMot.equals(MotType.CAR);
        ResultCode resultCode = checkRequestValidation(true, origin, destination, arrivalTime, isDriving, routeMot);
        ResultData<TtlRouteData> res;
        if (resultCode == null) {
            // Haversine distance ignores roads, so it only screens out extreme cases; real travel
            // time always comes from the route provider.
            double aerialDistanceInMeters = TSOCoordinateUtils.getHaversineDistanceInMeters(origin, destination);
            RouteDataType routeDataType = checkExtremeAerialDistance(true, routeMot, aerialDistanceInMeters, isDriving);
            if (routeDataType == null) {
                if (routeMot.equals(MotType.CAR)){
                    res = getCarTTl(origin, destination, arrivalTime,isDriving, aerialDistanceInMeters);
                } else {
                    res = getWalkTTl(origin, destination, arrivalTime, aerialDistanceInMeters);
                }
            } else {
                Vector<RouteSegment> segments = null;
                // Only the at-destination-while-driving verdict gets segments, because the driver
                // still has to park. The destination indoor leg is added first and Park is then
                // prepended ahead of it, both stacked back from arrivalTime. Every other verdict
                // carries null segments.
                if (routeDataType.equals(RouteDataType.AT_DESTINATION_WHILE_DRIVING)) {
                    segments = new Vector<RouteSegment>();
                    long lastStartTime = addDestinationIndoorSegment(segments, destination, arrivalTime, true);
                    addParkSegment(segments, destination, lastStartTime, true);
                }
                res = new ResultData<TtlRouteData>(ResultCode.SUCCESS, new TtlRouteData(routeDataType, aerialDistanceInMeters, segments, arrivalTime, routeMot));
            }
        } else {
            res = new ResultData<TtlRouteData>(resultCode, null);
        }
        // Second time check, made after planning: arrivalTime already passed validation, but the
        // departure time the plan reports can still lie before now. In that case the plan is kept
        // as data while the code changes to TTL_CANNOT_REACH_DESTINATION_IN_TIME. Failed results
        // skip this check.
        long now = m_timeUtil.getCurrentTimeMillis();
        if (res.isSuccess() && res.getData().getDepartureTime() < now){
            res = new ResultData<TtlRouteData>(ResultCode.TTL_CANNOT_REACH_DESTINATION_IN_TIME, res.getData());
        }
        return res;
    }


    /**
     * Produces OriginInDoor, Travel, DestinationInDoor by working backward: each builder returns
     * the start of the segment it just prepended, and that start becomes the end time of the next
     * one.
     */
    ResultData<TtlRouteData> getWalkTTl(final TSOCoordinate origin, final TSOCoordinate destination, long arrivalTime, double aerialDistance) {
        ResultData<TtlRouteData> res = null;
        TtlRouteData ttlRouteData = null;
        Vector<RouteSegment> segments = new Vector<RouteSegment>();
        long lastStartTime = addDestinationIndoorSegment(segments, destination, arrivalTime, true);
        // The walk is requested to arrive at the start of the destination indoor leg, not at
        // arrivalTime itself; with the zero default indoor duration the two coincide.
        String tmpStartTimeIso8601 = m_timeUtil_ISO8601.MillisAsISO(lastStartTime);
        ResultData<RouteInfo> mainRoute = m_basicRouteProvider.getTTL(origin, destination, tmpStartTimeIso8601, MotType.WALK, false);
        // A success without data or without travel minutes is treated like a failure. The
        // provider's own code and message are passed on, and GENERAL_SERVER_ERROR with an empty
        // message is used only when the provider returned null.
        if (mainRoute != null && mainRoute.isSuccess() && mainRoute.getData() != null && mainRoute.getData().getTravelTimeMinutes() != null) {
            m_logger.addToLog(false, TAG, "main route arrival time: " + tmpStartTimeIso8601 + " route: " + mainRoute.getData().toString());
            lastStartTime = addMainTravelSegment(segments, mainRoute, origin, destination, MotType.WALK, lastStartTime, true);
            addOriginInDoorSegment(segments, origin, lastStartTime, true);
            RouteDataType routeDataType;
            // A 2-minute walk yields NEAR_DESTINATION, while a walk of 3 minutes or more yields
            // WALK.
            if (mainRoute.getData().getTravelTimeMinutes() < NEAR_LOCATION_TIME_MINUTES) {
                //less then 3 minutes
                routeDataType = RouteDataType.NEAR_DESTINATION;
            } else {
                routeDataType = RouteDataType.WALK;
            }
            m_logger.addToLog(false, TAG, "getWalkTTl mainRoute = " + mainRoute.getData().toString() + " ORIG = " + (origin == null ? "null" : origin.toString()) + " DEST = " + destination.toString() + " routeDataType = " + routeDataType.name());
            ttlRouteData = new TtlRouteData(routeDataType, aerialDistance, segments, arrivalTime, MotType.WALK);
            res = new ResultData<TtlRouteData>(ResultCode.SUCCESS, "", ttlRouteData);
        } else {
            ResultCode errorResultCode = mainRoute == null ? ResultCode.GENERAL_SERVER_ERROR : mainRoute.getResultCode();
            String errorMessage = mainRoute == null ? "" : mainRoute.getMessage();
            m_logger.addToLog(false, TAG, "getWalkTTl mainRoute got no result errorCode:" + errorResultCode.name() + " errorMsg: " + errorMessage);
            res = new ResultData<TtlRouteData>(errorResultCode, errorMessage, null);
        }
        return res;
    }

    /**
     * Chains backward from arrivalTime: destination indoor, park, the drive from the car and,
     * unless the user is already driving, the walk to the car and the origin indoor leg. Worked
     * example with a 10:00 arrival and a 20-minute drive: the indoor leg keeps 10:00 and parking
     * moves it to 9:55. The drive is asked to arrive at 9:55 and starts at 9:35, and a default
     * 5-minute walk starts at 9:30. The segments end up chronological, from OriginInDoor to
     * DestinationInDoor.
     */
    ResultData<TtlRouteData> getCarTTl(final TSOCoordinate origin, final TSOCoordinate destination, long arrivalTime, boolean isDriving, double aerialDistance) {
        ResultData<TtlRouteData> res = null;
        TtlRouteData ttlRouteData = null;
        Vector<RouteSegment> segments = new Vector<RouteSegment>();

        // Without a stored car location, carOrigin falls back to the user's origin, so the drive
        // is routed as though the car were there.
        final UserStateData<TSOCoordinate> userCarLocationRes = m_userState.currentState().getCarLocation();
        final boolean hasCarLocation = userCarLocationRes != null;
        TSOCoordinate carOrigin = hasCarLocation ? userCarLocationRes.getData() : origin;

        long lastStartTime = addDestinationIndoorSegment(segments, destination, arrivalTime, true);
        lastStartTime = addParkSegment(segments, destination, lastStartTime, true);
        String tmpStartTimeIso8601 = m_timeUtil_ISO8601.MillisAsISO(lastStartTime);

        // The drive must arrive when parking starts, which is why it is requested with the time
        // left after the park segment was subtracted.
        ResultData<RouteInfo> mainRoute = m_basicRouteProvider.getTTL(carOrigin, destination, tmpStartTimeIso8601, MotType.CAR, false);
        if (mainRoute != null && mainRoute.isSuccess() && mainRoute.getData() != null && mainRoute.getData().getTravelTimeMinutes() != null) {
            m_logger.addToLog(false, TAG,"main route arrival time: " + tmpStartTimeIso8601 + " route: " + mainRoute.getData().toString());
            lastStartTime = addMainTravelSegment(segments, mainRoute, carOrigin, destination, MotType.CAR, lastStartTime, true);
            // A user already driving is in the car, so the walk-to-car and origin indoor legs are
            // left out and the plan starts at the wheel.
            if (!isDriving) {
                ResultData<RouteInfo> pedRoute = null;
                // The walk is routed only when a car location exists, and it must reach the car by
                // the time the drive starts. Otherwise pedRoute stays null and the default walk is
                // used.
                if (hasCarLocation){
                    tmpStartTimeIso8601 = m_timeUtil_ISO8601.MillisAsISO(lastStartTime);
                    pedRoute = m_basicRouteProvider.getTTL(origin, carOrigin, tmpStartTimeIso8601, MotType.WALK, false);
                    m_logger.addToLog(false, TAG, "ped route arrival time: " + tmpStartTimeIso8601 + (pedRoute == null ? "" : pedRoute.getData() == null ? " pedRoute.getResultCode(): " + pedRoute.getResultCode().name() + " pedRoute.getMessage(): " + pedRoute.getMessage() : " route: " + pedRoute.getData().toString()));
                }
                ResultData<Long> longResultData = addWalkToCarSegment(segments, pedRoute, origin, userCarLocationRes, lastStartTime, true);
                // A failed walk route ends the whole plan with the walk's code, message and no
                // data, even though a drive was already found.
                if (!longResultData.isSuccess()){
                    return new ResultData<TtlRouteData>(longResultData.getResultCode(), longResultData.getMessage(), null);
                }
                lastStartTime = longResultData.getData();
                addOriginInDoorSegment(segments, origin, lastStartTime, true);
            }
            RouteDataType routeDataType;
            // Closeness is judged on the drive alone; the walk and parking legs do not count
            // toward the 3-minute threshold.
            if (mainRoute.getData().getTravelTimeMinutes() < NEAR_LOCATION_TIME_MINUTES) {
                //less then 3 minutes
                routeDataType = isDriving ? RouteDataType.DESTINATION_CLOSE_BY_WHILE_DRIVING : RouteDataType.DESTINATION_CLOSE_BY;
            } else {
                routeDataType = isDriving ? RouteDataType.DRIVE_WHILE_DRIVING : RouteDataType.DRIVE;
            }
            m_logger.addToLog(false, TAG,"getCarTTl mainRoute = " + mainRoute.getData().toString() + " ORIG = " + (carOrigin == null ? "null" : carOrigin.toString()) + " DEST = " + destination.toString() + " routeDataType = " + routeDataType.name());
            ttlRouteData = new TtlRouteData(routeDataType, aerialDistance, segments, arrivalTime, MotType.CAR);
            res = new ResultData<TtlRouteData>(ResultCode.SUCCESS, ttlRouteData);
        } else {
            ResultCode errorResultCode = mainRoute == null ? ResultCode.GENERAL_SERVER_ERROR : mainRoute.getResultCode();
            String errorMessage = mainRoute == null ? "" : mainRoute.getMessage();
            m_logger.addToLog(false, TAG,"getCarTTl mainRoute got no result errorCode:" + errorResultCode.name() + " errorMsg: " + errorMessage);
            res = new ResultData<TtlRouteData>(errorResultCode, errorMessage, null);
        }
        return res;
    }

    /**
     * Returns null when the distance needs real routing, or else a verdict that the callers return
     * without routing. routeMot must be non-null, and both callers validate it first. The
     * mode-specific limits are tested before the at-destination test. For example, 30 m by car
     * while driving gives AT_DESTINATION_WHILE_DRIVING, 30 km on foot gives TOO_FAR_FOR_WALKING,
     * and 300 km by car gives null. isTTL only changes the log text.
     */
    RouteDataType checkExtremeAerialDistance(boolean isTTL, MotType routeMot, double aerialDistance, boolean isDriving) {
        RouteDataType res = null;
        boolean isDriveRoute = routeMot.equals(MotType.CAR);
        if (isDriveRoute && aerialDistance > TOO_FAR_FOR_DRIVING_DISTANCE) {
            m_logger.addToLog(false,TAG, (isTTL ? "TTL" : "ETA") + " checkExtremeAerialDistance: too far for driving: aerialDistance=" + aerialDistance);
            res = RouteDataType.TOO_FAR_FOR_DRIVING;
        } else if (!isDriveRoute && aerialDistance > TOO_FAR_FOR_WALKING_DISTANCE) {
            m_logger.addToLog(false,TAG, (isTTL ? "TTL" : "ETA") + " checkExtremeAerialDistance: too far for walking: aerialDistance=" + aerialDistance);
            res = RouteDataType.TOO_FAR_FOR_WALKING;
        } else if (aerialDistance < AT_DESTINATION_DISTANCE) {
            if (isDriving){
                m_logger.addToLog(false,TAG, (isTTL ? "TTL" : "ETA") + " checkExtremeAerialDistance: at destination while driving: aerialDistance=" + aerialDistance);
                res = RouteDataType.AT_DESTINATION_WHILE_DRIVING;
            } else {
                m_logger.addToLog(false,TAG, (isTTL ? "TTL" : "ETA") + " checkExtremeAerialDistance: at destination: aerialDistance=" + aerialDistance);
                res = RouteDataType.AT_DESTINATION;
            }
        }
        return res;
    }

    /**
     * Returns null when the request may proceed, or else the first failing code. Nulls are checked
     * first, then walking while driving, and only TTL requests are checked for a time in the past,
     * so ETA departure times are accepted whatever their value. Driving with a CAR route is
     * allowed.
     */
    ResultCode checkRequestValidation(boolean isTTL, final TSOCoordinate origin, final TSOCoordinate destination, long time, boolean isDriving, MotType routeMot) {
        ResultCode res = null;
        if (origin != null && destination != null && routeMot != null) {
            if (isDriving && routeMot.equals(MotType.WALK)) {
                m_logger.addToLog(false,TAG, (isTTL ? "TTL" : "ETA") + " checkRequestValidation: request for walk while driving error");
                res = ResultCode.ROUTE_REQUEST_FOR_WALK_WHILE_DRIVING;
            } else if (isTTL){
                long now = m_timeUtil.getCurrentTimeMillis();
                // A time exactly equal to now passes; only strictly earlier times are rejected.
                if (time < now){
                    m_logger.addToLog(false,TAG, (isTTL ? "TTL" : "ETA") + " checkRequestValidation: arrivalTime is in the past");
                    res = ResultCode.ROUTE_REQUEST_FOR_TTL_IN_THE_PAST;
                }
            }
        } else {
            m_logger.addToLog(false,TAG, (isTTL ? "TTL" : "ETA") + " checkRequestValidation: nullError:" +
                    " origin " + (origin == null ? "null" : "not null") +
                    " destination " + (destination == null ? "null" : "not null") +
                    " routeMot " + (routeMot == null ? "null" : "not null"));
            res = ResultCode.GENERAL_NULL_ERROR;
        }
        return res;
    }

    /**
     * Pattern shared by all segment builders. In TTL mode segmentTime is when the segment ends;
     * the segment is prepended at index 0 and its start is returned. In ETA mode segmentTime is
     * its start; the segment is appended and its end is returned. Calls must therefore run
     * latest-first for TTL and earliest-first for ETA to keep the vector chronological.
     */
    long addDestinationIndoorSegment(Vector<RouteSegment> segments, final TSOCoordinate destination, long segmentTime, boolean isTtl) {
        long lastStartTime;
        if (isTtl){
            lastStartTime = segmentTime - getDestinationIndoor();
            segments.insertElementAt(new RouteSegment(SegmentType.DestinationInDoor, lastStartTime, getDestinationIndoor(),
                    destination, destination,MotType.WALK, null),0);
        } else {
            segments.add(new RouteSegment(SegmentType.DestinationInDoor, segmentTime, getDestinationIndoor(),
                    destination, destination,MotType.WALK, null));
            lastStartTime = segmentTime + getDestinationIndoor();
        }
        return lastStartTime;
    }

    /**
     * The park leg sits at the destination in CAR mode and carries no route info. In TTL mode a
     * segmentTime of 10:00 gives a start of 9:55, which is returned.
     */
    long addParkSegment(Vector<RouteSegment> segments, final TSOCoordinate destination, long segmentTime, boolean isTtl) {
        long lastStartTime;
        if (isTtl){
            lastStartTime = segmentTime - getParkTime();
            segments.insertElementAt(new RouteSegment(SegmentType.Park, lastStartTime, getParkTime(),
                    destination, destination, MotType.CAR, null),0);
        } else {
            segments.add(new RouteSegment(SegmentType.Park, segmentTime, getParkTime(),
                    destination, destination, MotType.CAR, null));
            lastStartTime = segmentTime + getParkTime();
        }
        return lastStartTime;
    }

    /**
     * The only builder whose duration comes from a route: whole travel minutes become
     * milliseconds, so a 12-minute route spans 720000 ms. Callers must first confirm that the
     * route has data and non-null travel minutes, or unboxing the minutes here throws. The route
     * info is kept on the segment.
     */
    long addMainTravelSegment(Vector<RouteSegment> segments, ResultData<RouteInfo> mainTravelRoute,
                              final TSOCoordinate origin, final TSOCoordinate destination, MotType motType,
                              long segmentTime, boolean isTtl){
        long mainTravelTime = TimeUnit.MINUTES.toMillis(mainTravelRoute.getData().getTravelTimeMinutes());
        long lastStartTime;
        if (isTtl){
            lastStartTime = segmentTime - mainTravelTime;
            segments.insertElementAt(new RouteSegment(SegmentType.Travel, lastStartTime, mainTravelTime,
                    origin, destination, motType, mainTravelRoute.getData()),0);
        } else {
            segments.add(new RouteSegment(SegmentType.Travel, segmentTime, mainTravelTime,
                    origin, destination, motType, mainTravelRoute.getData()));
            lastStartTime = segmentTime + mainTravelTime;
        }
        return lastStartTime;
    }

    /**
     * Wraps the next boundary time in a result so that a bad walk route can end the plan. Missing
     * car location or walk route gives a default 5-minute TimeToCar segment from origin to origin.
     * A walk route with travel minutes gives a segment from origin to the car, timed by the route.
     * A failed route or missing data returns an error and adds no segment.
     */
    ResultData<Long> addWalkToCarSegment(Vector<RouteSegment> segments, ResultData<RouteInfo> pedRoute, final TSOCoordinate origin, UserStateData<TSOCoordinate> userCarLocationRes, long segmentTime, boolean isTtl) {
        //ped to car
        ResultData<Long> lastStartTimeResult;
        // Either missing value falls back to the default duration, which places the walk at the
        // origin because no car position is known.
        if (userCarLocationRes == null || pedRoute == null){
            m_logger.addToLog(false, TAG, "no pedRoute - set default");
            long lastStartTime;
            if (isTtl){
                lastStartTime = segmentTime - getTimeToCar();
                segments.insertElementAt(new RouteSegment(SegmentType.TimeToCar,
                        lastStartTime, getTimeToCar(),
                        origin, origin, MotType.WALK, null),0);
            } else {
                segments.add(new RouteSegment(SegmentType.TimeToCar,
                        segmentTime, getTimeToCar(),
                        origin, origin, MotType.WALK, null));
                lastStartTime = segmentTime + getTimeToCar();
            }
            lastStartTimeResult = new ResultData<Long>(ResultCode.SUCCESS, lastStartTime);
        } else {
            if (pedRoute.isSuccess() && pedRoute.getData() != null) {
                TSOCoordinate carLocation = userCarLocationRes.getData();
                m_logger.addToLog(false, TAG, "pedRoute = " + pedRoute.getData().toString() + " ORIG = " + (origin == null ? "null" : origin.toString()) + " DEST = " + carLocation.toString());
                Integer travelTimeMin = pedRoute.getData().getTravelTimeMinutes();
                // Success alone is not enough; a route without travel minutes cannot be timed, so
                // it returns GENERAL_NULL_ERROR with an explaining message.
                if (travelTimeMin != null) {
                    long pedTravelTime = TimeUnit.MINUTES.toMillis(travelTimeMin);
                    if (isTtl){
                        lastStartTimeResult = new ResultData<Long>(ResultCode.SUCCESS, segmentTime - pedTravelTime);
                        segments.insertElementAt(new RouteSegment(SegmentType.TimeToCar,
                                segmentTime - pedTravelTime, pedTravelTime,
                                origin, carLocation, MotType.WALK, pedRoute.getData()), 0);
                    } else {
                        segments.add(new RouteSegment(SegmentType.TimeToCar,
                                segmentTime, pedTravelTime,
                                origin, carLocation, MotType.WALK, pedRoute.getData()));
                        lastStartTimeResult = new ResultData<Long>(ResultCode.SUCCESS, segmentTime + pedTravelTime);
                    }
                } else {
                    lastStartTimeResult = new ResultData<Long>(ResultCode.GENERAL_NULL_ERROR, "There is no travel time although the route result is success", null);
                }
            } else {
                // A successful route with null data maps to GENERAL_NULL_ERROR, while a failed one
                // keeps the route's own code.
                lastStartTimeResult = new ResultData<Long>(pedRoute.isSuccess() ? ResultCode.GENERAL_NULL_ERROR : pedRoute.getResultCode(), null);
            }
        }
        return lastStartTimeResult;
    }

    /**
     * The origin indoor leg uses STATIONARY mode; with the zero default duration it adds a marker
     * segment without moving the boundary time.
     */
    long addOriginInDoorSegment(Vector<RouteSegment> segments, final TSOCoordinate origin, long segmentTime, boolean isTtl) {
        long lastStartTime;
        if (isTtl){
            lastStartTime = segmentTime - getOriginIndoor();
            segments.insertElementAt(new RouteSegment(SegmentType.OriginInDoor, lastStartTime, getOriginIndoor(),
                    origin,origin, MotType.STATIONARY, null),0);
        } else {
            segments.add(new RouteSegment(SegmentType.OriginInDoor, segmentTime, getOriginIndoor(),
                    origin,origin, MotType.STATIONARY, null));
            lastStartTime = segmentTime + getOriginIndoor();
        }
        return lastStartTime;
    }

//ETA
    @Override
    public ResultData<EtaRouteData> getETA(TSOCoordinate origin, TSOCoordinate destination, long departureTime, MotType userMot, MotType routeMot) {
        // Forward counterpart of getTTL: it applies the same validation without the past-time
        // check, the same distance screening, and starts planning at departureTime. No check
        // against now follows planning.
        final boolean isDriving = userMot != null && userMot.equals(MotType.CAR);
        ResultCode resultCode = checkRequestValidation(false, origin, destination, departureTime, isDriving, routeMot);
        ResultData<EtaRouteData> res;
        if (resultCode == null) {
            double aerialDistanceInMeters = TSOCoordinateUtils.getHaversineDistanceInMeters(origin, destination);
            RouteDataType routeDataType = checkExtremeAerialDistance(false, routeMot, aerialDistanceInMeters, isDriving);
            if (routeDataType == null) {
                if (routeMot.equals(MotType.CAR)){
                    res = getCarETA(origin, destination, departureTime,isDriving, aerialDistanceInMeters);
                } else {
                    res = getWalkETA(origin, destination, departureTime, aerialDistanceInMeters);
                }
            } else {
                Vector<RouteSegment> segments = null;
                // At the destination while driving, only parking and the destination indoor leg
                // remain, appended forward: with departureTime 9:00, parking runs 9:00 to 9:05 and
                // the indoor leg starts at 9:05.
                if (routeDataType.equals(RouteDataType.AT_DESTINATION_WHILE_DRIVING)) {
                    segments = new Vector<RouteSegment>();
                    long lastStartTime = addParkSegment(segments, destination, departureTime, false);
                    addDestinationIndoorSegment(segments, destination, lastStartTime, false);
                }
                res = new ResultData<EtaRouteData>(ResultCode.SUCCESS, new EtaRouteData(routeDataType, aerialDistanceInMeters, segments, departureTime, routeMot));
            }
        } else {
            res = new ResultData<EtaRouteData>(resultCode, null);
        }
        return res;
    }

    /**
     * Segments are added only after the walk route succeeds, so a failed request returns no
     * partial plan.
     */
    ResultData<EtaRouteData> getWalkETA(final TSOCoordinate origin, final TSOCoordinate destination, long departureTime, double aerialDistance) {
        ResultData<EtaRouteData> res = null;
        EtaRouteData etaRouteData = null;
        Vector<RouteSegment> segments = new Vector<RouteSegment>();
        long lastStartTime = departureTime;
        String tmpStartTimeIso8601 = m_timeUtil_ISO8601.MillisAsISO(departureTime);
        ResultData<RouteInfo> mainRoute = m_basicRouteProvider.getETA(origin, destination, tmpStartTimeIso8601, MotType.WALK, false);
        if (mainRoute != null && mainRoute.isSuccess() && mainRoute.getData() != null && mainRoute.getData().getTravelTimeMinutes() != null) {
            m_logger.addToLog(false, TAG, "main route arrival time: " + tmpStartTimeIso8601 + " route: " + mainRoute.getData().toString());
            // The origin indoor leg goes first to keep chronological order; lastStartTime is still
            // departureTime, so the travel segment starts there.
            addOriginInDoorSegment(segments, origin, lastStartTime, false);
            lastStartTime = addMainTravelSegment(segments, mainRoute, origin, destination, MotType.WALK, lastStartTime, false);
            addDestinationIndoorSegment(segments, destination, lastStartTime, false);
            RouteDataType routeDataType;
            // Same threshold as the TTL walk: under 3 travel minutes gives NEAR_DESTINATION, and
            // anything else gives WALK.
            if (mainRoute.getData().getTravelTimeMinutes() < NEAR_LOCATION_TIME_MINUTES) {
                //less then 3 minutes
                routeDataType = RouteDataType.NEAR_DESTINATION;
            } else {
                routeDataType = RouteDataType.WALK;
            }
            m_logger.addToLog(false, TAG, "getWalkETA mainRoute = " + mainRoute.getData().toString() + " ORIG = " + (origin == null ? "null" : origin.toString()) + " DEST = " + destination.toString() + " routeDataType = " + routeDataType.name());
            etaRouteData = new EtaRouteData(routeDataType, aerialDistance, segments, departureTime, MotType.WALK);
            res = new ResultData<EtaRouteData>(ResultCode.SUCCESS, "", etaRouteData);
        } else {
            ResultCode errorResultCode = mainRoute == null ? ResultCode.GENERAL_SERVER_ERROR : mainRoute.getResultCode();
            String errorMessage = mainRoute == null ? "" : mainRoute.getMessage();
            m_logger.addToLog(false, TAG, "getCarTTl mainRoute got no result errorCode:" + errorResultCode.name() + " errorMsg: " + errorMessage);
            res = new ResultData<EtaRouteData>(errorResultCode, errorMessage, null);
        }
        return res;
    }

    /**
     * Mirrors getCarTTl forward in time. Example with a 9:00 departure, not driving, and the
     * default walk: the origin indoor leg sits at 9:00, the walk to the car runs 9:00 to 9:05, and
     * the drive is requested to depart at 9:05. A 20-minute drive ends at 9:25, parking ends at
     * 9:30, and the destination indoor leg starts at 9:30. Here the walk is planned before the
     * drive, so a walk failure returns before any drive is requested.
     */
    ResultData<EtaRouteData> getCarETA(final TSOCoordinate origin, final TSOCoordinate destination, long departureTime, boolean isDriving, double aerialDistance) {
        ResultData<EtaRouteData> res = null;
        EtaRouteData etaRouteData = null;
        Vector<RouteSegment> segments = new Vector<RouteSegment>();

        final UserStateData<TSOCoordinate> userCarLocationRes = m_userState.currentState().getCarLocation();
        final boolean hasCarLocation = userCarLocationRes != null;
        TSOCoordinate carOrigin = hasCarLocation ? userCarLocationRes.getData() : origin;
        long lastStartTime = departureTime;

        // A driving user skips the origin indoor and walk-to-car legs, and the drive starts at
        // departureTime.
        if (!isDriving) {
            addOriginInDoorSegment(segments, origin, departureTime, false);

            ResultData<RouteInfo> pedRoute = null;
            if (hasCarLocation) {
                String tmpStartTimeIso8601 = m_timeUtil_ISO8601.MillisAsISO(lastStartTime);
                // The walk leaves at departureTime and aims at the car location.
                pedRoute = m_basicRouteProvider.getETA(origin, carOrigin, tmpStartTimeIso8601, MotType.WALK, false);
                m_logger.addToLog(false, TAG, "ped route arrival time: " + tmpStartTimeIso8601 + (pedRoute == null ? "" : pedRoute.getData() == null ? " pedRoute.getResultCode(): " + pedRoute.getResultCode().name() + " pedRoute.getMessage(): " + pedRoute.getMessage() : " route: " + pedRoute.getData().toString()));
            }

            ResultData<Long> longResultData = addWalkToCarSegment(segments, pedRoute, origin, userCarLocationRes, lastStartTime, false);
            if (!longResultData.isSuccess()) {
                return new ResultData<EtaRouteData>(longResultData.getResultCode(), longResultData.getMessage(), null);
            }
            lastStartTime = longResultData.getData();
        }

        String tmpStartTimeIso8601 = m_timeUtil_ISO8601.MillisAsISO(lastStartTime);
        // The drive departs when the walk ends, or at departureTime when the user is already
        // driving; it starts from the car location when one exists.
        ResultData<RouteInfo> mainRoute = m_basicRouteProvider.getETA(carOrigin, destination, tmpStartTimeIso8601, MotType.CAR, false);
        if (mainRoute != null && mainRoute.isSuccess() && mainRoute.getData() != null && mainRoute.getData().getTravelTimeMinutes() != null) {
            m_logger.addToLog(false, TAG,"main route arrival time: " + tmpStartTimeIso8601 + " route: " + mainRoute.getData().toString());
            lastStartTime = addMainTravelSegment(segments, mainRoute, carOrigin, destination, MotType.CAR, lastStartTime, false);
            // Parking follows the drive and the destination indoor leg follows parking, each
            // starting where the previous one ended.
            lastStartTime = addParkSegment(segments, destination, lastStartTime, false);
            addDestinationIndoorSegment(segments, destination, lastStartTime, false);

            RouteDataType routeDataType;
            // Closeness here is also judged on the drive's minutes alone, and the driving variant
            // is chosen when the user is already in the car.
            if (mainRoute.getData().getTravelTimeMinutes() < NEAR_LOCATION_TIME_MINUTES) {
                //less then 3 minutes
                routeDataType = isDriving ? RouteDataType.DESTINATION_CLOSE_BY_WHILE_DRIVING : RouteDataType.DESTINATION_CLOSE_BY;
            } else {
                routeDataType = isDriving ? RouteDataType.DRIVE_WHILE_DRIVING : RouteDataType.DRIVE;
            }
            m_logger.addToLog(false, TAG,"ETA mainRoute = " + mainRoute.getData().toString() + " ORIG = " + (carOrigin == null ? "null" : carOrigin.toString()) + " DEST = " + destination.toString() + " routeDataType = " + routeDataType.name());
            etaRouteData = new EtaRouteData(routeDataType, aerialDistance, segments, departureTime, MotType.CAR);
            res = new ResultData<EtaRouteData>(ResultCode.SUCCESS, "", etaRouteData);
        } else {
            ResultCode errorResultCode = mainRoute == null ? ResultCode.GENERAL_SERVER_ERROR : mainRoute.getResultCode();
            String errorMessage = mainRoute == null ? "" : mainRoute.getMessage();
            m_logger.addToLog(false, TAG,"getCarTTl mainRoute got no result errorCode:" + errorResultCode.name() + " errorMsg: " + errorMessage);
            res = new ResultData<EtaRouteData>(errorResultCode, errorMessage, null);
        }
        return res;
    }

    //getters
    public long getOriginIndoor() {
        // Segment builders call these getters rather than reading the constants, so overriding one
        // in a subclass changes that duration in every plan.
        return ORIGIN_INDOOR;
    }
    /**
     * Default walk-to-car duration, used only when no walk route to the car is available.
     */
    public long getTimeToCar() {
        return TIME_TO_CAR;
    }

    /**
     * Parking duration, applied in every car plan and in at-destination-while-driving verdicts.
     */
    public long getParkTime() {
        return PARK_TIME;
    }

    /**
     * Zero by default, so destination indoor segments leave the boundary time unchanged.
     */
    public long getDestinationIndoor() {
        return DESTINATION_INDOOR;
    }


}
