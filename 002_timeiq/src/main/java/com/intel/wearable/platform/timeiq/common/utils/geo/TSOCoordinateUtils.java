/*
 * Static helpers for geographic distance: converting between degrees and radians, computing
 * great-circle distance on a sphere with the haversine formula, and formatting a meter count as
 * meters or as kilometers with one decimal.
 */
package com.intel.wearable.platform.timeiq.common.utils.geo;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;

public abstract class TSOCoordinateUtils {

    public final static double PI = Math.PI;
    public final static double EARTH_RADIUS_IN_METERS = 6371000;

    public static String distanceToString(long distanceInMeters) {
        String distanceAsString;
        // Below 1000 prints whole meters; above that the decimal is truncated, not rounded, so
        // 1050 gives "1 km" because the remaining 50 m has no hundreds digit.
        if (distanceInMeters < 1000) {
            distanceAsString = distanceInMeters + " m";
        } else {
            long kilometers = distanceInMeters / 1000;
            long meters = distanceInMeters % 1000;
            //hundreds of the remaining meters give one decimal place: 9952 => 9.9
            long firstDigitOfMeters = meters / 100;
            if (firstDigitOfMeters == 0) {
                distanceAsString = kilometers + " km";
            } else {
                distanceAsString = kilometers + "." + firstDigitOfMeters + " km";
            }
        }
        return distanceAsString;
    }

    /**
     * Returns null if either coordinate is null; latitudes and longitudes are taken in degrees and
     * converted to radians first.
     */
    public static Double getHaversineDistanceInMeters(TSOCoordinate coordinate1, TSOCoordinate coordinate2) {
        Double result = null;
        if (coordinate1 != null && coordinate2 != null) {
            result = getHaversineDistanceInMeters(toRadians(coordinate1.getLatitude()), toRadians(coordinate1.getLongitude()), toRadians(coordinate2.getLatitude()), toRadians(coordinate2.getLongitude()));
        }
        return result;
    }

    public static double getHaversineDistanceInMeters(double radianLat1, double radianLon1, double radianLat2, double radianLon2) {
        return getHaversineDistanceInMeters(EARTH_RADIUS_IN_METERS, radianLat1, radianLon1, radianLat2, radianLon2);
    }

    /**
     * val1 is the haversine of the central angle, and the distance is 2·R·asin(√val1). For two
     * equator points one degree of longitude apart, sin2 ≈ 0.008727, val1 ≈ 7.62e-5, and the
     * result is about 111,195 m.
     */
    public static double getHaversineDistanceInMeters(double radius, double radianLat1, double radianLon1, double radianLat2, double radianLon2) {
        double sin1 = Math.sin((radianLat2 - radianLat1) / 2);
        double sin2 = Math.sin((radianLon2 - radianLon1) / 2);
        double val1 = Math.pow(sin1, 2) + Math.cos(radianLat1) * Math.cos(radianLat2) * Math.pow(sin2, 2);
        double val2 = Math.sqrt(val1);
        double distance = 2 * radius * Math.asin(val2);
        return distance;
    }

    public static double toRadians(double angDeg) {
        return angDeg / 180 * PI;
    }

    public static double toDegrees(double angRad) {
        return angRad * 180 / PI;
    }

}
