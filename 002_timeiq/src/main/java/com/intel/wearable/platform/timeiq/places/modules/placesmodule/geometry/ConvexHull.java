package com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry;

import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.Coord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Convex hull of a set of coordinates, in the latitude/longitude plane (Andrew's monotone chain).
 */
public class ConvexHull {

    /**
     * Returns the hull vertices counter-clockwise, starting at the lowest latitude, with the first
     * vertex repeated at the end, so walking consecutive pairs covers every side (as
     * Polygon.isPointInPolygin2 and Polygon.distanceFromEnvelope do). Duplicate and collinear
     * points are dropped. A null or empty input gives an empty list.
     */
    public static List<Coord> convex_hull(List<Coord> points) {
        List<Coord> hull = new ArrayList<Coord>();
        if (points == null || points.isEmpty()) {
            return hull;
        }

        List<Coord> sorted = new ArrayList<Coord>(points);
        Collections.sort(sorted, new Comparator<Coord>() {
            @Override
            public int compare(Coord c1, Coord c2) {
                int res = Double.compare(c1.getLatitude(), c2.getLatitude());
                return res != 0 ? res : Double.compare(c1.getLongitude(), c2.getLongitude());
            }
        });

        // lower hull
        for (Coord p : sorted) {
            while (hull.size() >= 2 && cross(hull.get(hull.size() - 2), hull.get(hull.size() - 1), p) <= 0) {
                hull.remove(hull.size() - 1);
            }
            hull.add(p);
        }

        // upper hull; it ends back at the first point, which closes the ring
        int lowerSize = hull.size();
        for (int i = sorted.size() - 2; i >= 0; i--) {
            Coord p = sorted.get(i);
            while (hull.size() > lowerSize && cross(hull.get(hull.size() - 2), hull.get(hull.size() - 1), p) <= 0) {
                hull.remove(hull.size() - 1);
            }
            hull.add(p);
        }

        return hull;
    }

    /**
     * Z part of (a - o) x (b - o); positive when o, a, b turn counter-clockwise.
     */
    private static double cross(Coord o, Coord a, Coord b) {
        return (a.getLatitude() - o.getLatitude()) * (b.getLongitude() - o.getLongitude())
                - (a.getLongitude() - o.getLongitude()) * (b.getLatitude() - o.getLatitude());
    }
}
