// Stands in for the SDK's cloud server: its TTLService and ETAService routes.
package com.intel.wearable.platform.timeiq.stubs;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.routeprovider.request.ETARequest;
import com.intel.wearable.platform.timeiq.routeprovider.request.TTLRequest;
import com.intel.wearable.platform.timeiq.routeprovider.response.AResponseObject;
import com.intel.wearable.platform.timeiq.routeprovider.response.ETAResponse;
import com.intel.wearable.platform.timeiq.routeprovider.response.TTLResponse;
import com.intel.wearable.platform.timeiq.routeprovider.routing.RouteError;
import com.intel.wearable.platform.timeiq.routeprovider.routing.RouteErrorType;
import com.intel.wearable.platform.timeiq.routeprovider.routing.RouteInfo;
import com.intel.wearable.platform.timeiq.routeprovider.routing.TrafficIndication;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Routes on the straight line: haversine distance, at 60 km/h by CAR and 5 km/h on foot (WALK),
 * whole minutes truncated. Times are ISO 8601 with an offset and no millis, as the SDK writes them.
 */
class RouteService {

    //region Fields
    static final double EARTH_RADIUS_IN_METERS = 6371000;
    private static final double CAR_SPEED_KM_H = 60;
    private static final double WALK_SPEED_KM_H = 5;
    /** The aerial distances past which the SDK itself treats a route as too far. */
    private static final double TOO_FAR_FOR_DRIVING_METERS = 450000;
    private static final double TOO_FAR_FOR_WALKING_METERS = 25000;
    private static final int EXPIRE_MINUTES = 10;
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");
    //endregion

    /** Latest departure for an arrival time: EVENT_IS_OVERDUE once the arrival is past, EVENT_CANNOT_BE_REACHED_IN_TIME once the departure is; both keep the route. */
    String ttl(Map<String, Object> map) {
        TTLResponse response = new TTLResponse();
        try {
            TTLRequest request = new TTLRequest();
            read(request, map);
            long now = System.currentTimeMillis();
            OffsetDateTime arrival = time(request.getArrivalTimeMS());
            RouteInfo routeInfo = route(request.getOrigin(), request.getDestination(), request.getMotType(), arrival.getOffset(), now);
            long arrivalMillis = arrival.toInstant().toEpochMilli();
            long departureMillis = arrivalMillis - TimeUnit.MINUTES.toMillis(routeInfo.getTravelTimeMinutes());
            response.setRouteInfo(routeInfo);
            if (arrivalMillis < now) {
                response.setError(error(RouteErrorType.EVENT_IS_OVERDUE, "arrival time " + request.getArrivalTimeMS() + " is past"));
            } else if (departureMillis < now) {
                response.setError(error(RouteErrorType.EVENT_CANNOT_BE_REACHED_IN_TIME, "departure needed " + format(departureMillis, arrival.getOffset()) + " is past"));
            }
        } catch (RouteException e) {
            failed(response, e);
        }
        return CloudServerStub.GSON.toJson(response.objectToMap());
    }

    /** Arrival for a departure time; a departure in the past is routed as given. */
    String eta(Map<String, Object> map) {
        ETAResponse response = new ETAResponse();
        try {
            ETARequest request = new ETARequest();
            read(request, map);
            long now = System.currentTimeMillis();
            OffsetDateTime departure = time(request.getDepartureTimeMS());
            response.setRouteInfo(route(request.getOrigin(), request.getDestination(), request.getMotType(), departure.getOffset(), now));
        } catch (RouteException e) {
            failed(response, e);
        }
        return CloudServerStub.GSON.toJson(response.objectToMap());
    }

    private static void read(IMappable request, Map<String, Object> map) {
        try {
            request.initObjectFromMap(map);
        } catch (NullPointerException e) {
            throw new RouteException(RouteErrorType.MISSING_MANDATORY_FIELD, "a required field is missing: " + e.getMessage());
        } catch (RuntimeException e) {
            throw new RouteException(RouteErrorType.ILLEGAL_PARAMETER_VALUE, "a field has an illegal value: " + e.getMessage());
        }
    }

    private RouteInfo route(TSOCoordinate origin, TSOCoordinate destination, MotType motType, ZoneOffset offset, long now) {
        if (origin == null || destination == null) {
            throw new RouteException(RouteErrorType.MISSING_MANDATORY_FIELD, "origin and destination are required");
        }
        if (!valid(origin) || !valid(destination)) {
            throw new RouteException(RouteErrorType.ILLEGAL_PARAMETER_VALUE, "latitude or longitude out of range");
        }
        boolean isDrive = motType == MotType.CAR;
        double meters = haversineMeters(origin, destination);
        if (meters > (isDrive ? TOO_FAR_FOR_DRIVING_METERS : TOO_FAR_FOR_WALKING_METERS)) {
            throw new RouteException(RouteErrorType.EVENT_TOO_FAR_FOR_NAVIGATION, "aerial distance " + (int) meters + " m is too far for " + motType);
        }
        // meters per minute at 1 km/h is 16.6666
        int minutes = (int) (meters / (isDrive ? CAR_SPEED_KM_H : WALK_SPEED_KM_H) / 16.6666);
        RouteInfo routeInfo = new RouteInfo(motType, (float) meters, (int) meters, minutes, TrafficIndication.NO_TRAFFIC, 0, null, null);
        routeInfo.setExpireTime(format(now + TimeUnit.MINUTES.toMillis(EXPIRE_MINUTES), offset));
        return routeInfo;
    }

    private static OffsetDateTime time(String iso) {
        if (iso == null) {
            throw new RouteException(RouteErrorType.MISSING_MANDATORY_FIELD, "time is required");
        }
        try {
            return OffsetDateTime.parse(iso);
        } catch (DateTimeParseException e) {
            throw new RouteException(RouteErrorType.ILLEGAL_PARAMETER_VALUE, "not an ISO 8601 time: " + iso);
        }
    }

    private static String format(long millis, ZoneOffset offset) {
        return Instant.ofEpochMilli(millis).atOffset(offset).format(ISO);
    }

    private static boolean valid(TSOCoordinate c) {
        return Math.abs(c.getLatitude()) <= 90 && Math.abs(c.getLongitude()) <= 180;
    }

    static double haversineMeters(TSOCoordinate a, TSOCoordinate b) {
        double lat1 = Math.toRadians(a.getLatitude());
        double lat2 = Math.toRadians(b.getLatitude());
        double sinLat = Math.sin((lat2 - lat1) / 2);
        double sinLon = Math.sin((Math.toRadians(b.getLongitude()) - Math.toRadians(a.getLongitude())) / 2);
        double h = sinLat * sinLat + Math.cos(lat1) * Math.cos(lat2) * sinLon * sinLon;
        return 2 * EARTH_RADIUS_IN_METERS * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private static RouteError error(RouteErrorType type, String message) {
        return new RouteError(type.getId(), message);
    }

    private static void failed(AResponseObject response, RouteException e) {
        response.setError(error(e.m_type, e.getMessage()));
    }

    /**
     * A request the route service turns down; what the request classes throw while reading a map
     * is one too: a missing motType (valueOf(null)) is a missing field, a wrong value an illegal one.
     */
    private static class RouteException extends RuntimeException {
        private final RouteErrorType m_type;

        RouteException(RouteErrorType type, String message) {
            super(message);
            m_type = type;
        }
    }
}
