/*
 * Computes great-circle distance in metres between two latitude/longitude pairs given in degrees,
 * using the haversine formula on a sphere of radius 6371 km. The overloads for Coord and
 * TSOCoordinate unpack their latitude and longitude and delegate to the Double version.
 */
package com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.Coord;

public class GeoUtil {

    private static Double EARTH_RADIUS = 6371.0;

    public static Double calculateDistance(Double lat1,Double lon1, Double lat2,Double lon2){
        Double Radius=EARTH_RADIUS;

        Double dLat = toRadians(lat2 - lat1);
        Double dLon = toRadians(lon2 - lon1);

        // a is the haversine term. For one degree of latitude at equal longitude, dLat is about
        // 0.017453 rad and a is about 7.6e-5, so c is about 0.017453 and the result is about
        // 111,195 m.
        Double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(toRadians(lat1)) * Math.cos(toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);

        Double c = 2 * Math.asin(Math.sqrt(a));
        // The radius is in kilometres, so multiplying by 1000 converts the result to metres.
        return Radius * c * 1000.0;
    }

    public static Double toRadians(Double degree){
        Double res = degree * 3.1415926 / 180;
        return res;
    }

    public static double calculateDistance(Coord sp, Coord dp) {
        // A null endpoint gives Double.MAX_VALUE, so such a pair compares as farther than any real
        // distance.
        if (sp == null || dp == null) return Double.MAX_VALUE;
        return calculateDistance(sp.getLatitude(), sp.getLongitude(), dp.getLatitude(), dp. getLongitude());
    }

    public static double calculateDistance(TSOCoordinate sp, TSOCoordinate dp) {
        return calculateDistance(sp.getLatitude(), sp.getLongitude(), dp.getLatitude(), dp.getLongitude());
    }


}
