/*
 * Holds a polygon as an ordered ring of Coord vertices plus a stored bounding box, and answers
 * geometric questions about it. Containment uses ray casting. Area projects the vertices to planar
 * XY and applies the shoelace formula, clipping cuts this polygon by another one edge by edge, and
 * distanceFromEnvelope measures from a point to the edges. Area, clip and distanceFromEnvelope all
 * project with the first vertex's longitude as reference, so they work in one planar frame. It
 * also converts to and from a string-keyed map and to DBPolygon.
 */
package com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.Coord;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.DBPolygon;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.XY;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represent a Polygon that is defined by a set of points.
 *
 * The class provide service concerning a Polygon object
 */
public class Polygon implements IMappable {

    /**
     * Stored corners of the bounding box. The list constructor fills it with
     * BoundingBox.boundingBox, the DBPolygon constructor and initObjectFromMap take it from their
     * source, and initObjectFromMap leaves it null when the map has no bboxList.
     */
    private List<Coord> bbox = new ArrayList<>();
    /**
     * Vertex order matters: consecutive entries, plus last back to first, form the edges used by
     * the containment, area and clip code.
     */
    private List<Coord> points = new ArrayList<>(); // points of polygon

    public Polygon() {
    }

    /**
     * Copies the given vertices into this polygon's own list and computes the bounding box from
     * them.
     */
    public Polygon(List<? extends Coord> points) {
        this.points.addAll(points);
        bbox = BoundingBox.boundingBox(points);
    }

    /**
     * Takes the lists returned by the DBPolygon getters as its fields; toDBPolygon passes the
     * fields back the same way.
     */
    public Polygon(DBPolygon dbPoly) {
        this.points = dbPoly.getPoints();
        this.bbox = dbPoly.getBbox();
    }

    /**
     * Checks whether the point is inside the polygon.
     *
     * @param p the point.
     * @return true if point is inside polygon
     */
    public boolean isPointInPolygin2(Coord p) {

        // Even-odd ray cast: each edge crossed by a horizontal ray from p toward increasing x
        // flips isInside. With the square (0,0),(2,0),(2,2),(0,2) and p=(1,1), only edge
        // (2,0)-(2,2) meets y=1 to the right of p, at x=2, so one flip gives true.
        boolean isInside = false;
        int numPoints = points.size();

        // With fewer than three vertices there is no area, so the result stays false.
        if (numPoints >= 3) {

            // Tests the edges between consecutive points i-1 and i, wrapping from the last point to the first.
            for (int i = 0; i < numPoints; i++) {

                Coord lp1 = points.get((i - 1 + numPoints) % numPoints);
                Coord lp2 = points.get(i);

                // A point equal to a vertex under compareTo counts as inside; lp1 walks every
                // vertex as i goes round the ring.
                if ((lp1.compareTo(p) == 0) || ((i == numPoints - 1) && (lp2.compareTo(p) == 0)))
                    return true;

                // The first test keeps only edges whose ends lie on opposite sides of p's y, which
                // also guarantees the two y values differ, so the division never divides by zero.
                // The second test checks whether p's x is left of where the edge meets that y.
                if (((lp1.getY() > p.getY()) != (lp2.getY() > p.getY())) && (p.getX() < ((lp2.getX() - lp1.getX()) * (p.getY() - lp1.getY())) / (lp2.getY() - lp1.getY()) + lp1.getX())) {
                    isInside = !isInside;
                }
            }
        }
        return isInside;
    }

    public boolean isPointInPolygin(Coord coord) {
        return isPointInPolygin2(coord);
    }

    /**
     * Intercept on the longitude axis of the line with slope a through p, so longitude = a *
     * latitude + intercept.
     */
    private double lineIntercept(Coord p, double a) {
        return p.getLongitude() - a * p.getLatitude();
    }

    /**
     * Slope of longitude over latitude between two points; equal latitudes return 0 instead of
     * dividing by zero.
     */
    private double lineAngle(Coord p1, Coord p2) {
        if (p1.getLatitude() == p2.getLatitude()) {
            return 0;
        }
        double a = (p1.getLongitude() - p2.getLongitude()) / (p1.getLatitude() - p2.getLatitude());
        return a;
    }

    private Coord intersectionPoint(double a1, double b1, double a2, double b2, double x1, double x2) {
        /**
         * retuen the intersection point of 2 liner lines
         * returns null if lines are parallel or have the same intercept
         */

        if (a1 == a2 || b1 == b2) {
            return null;
        }

        if (a1 == 0) {
            double x = x2;
            double y = a2 * x + b1;
            return new Coord(x, y);

        }
        if (a2 == 0) {
            double x = x1;
            double y = a1 * x + b2;
            return new Coord(x, y);
        }

        // ax + b1 = xa2 + b2
        double x = (b1 - b2) / (a2 - a1);
        double y = a1 * x + b1;
        return new Coord(x, y);

    }

    private boolean inBoundingBox(Coord point) {
        return BoundingBox.isInBoundingBox(bbox, point);
    }

    /**
     * Returns a fresh copy, so callers can change the list without altering the polygon; clip
     * calls it several times and makes a copy each time.
     */
    public List<Coord> getPoints() {
        return new ArrayList<Coord>(points);
    }

    /**
     * Projects every vertex with the given reference longitude, keeping vertex order;
     * Coord.project defines the mapping.
     */
    public List<XY> getProjectedPoints(double longref) {
        List<XY> projectedPoints = new ArrayList<XY>();
        for (Coord p : points) {
            projectedPoints.add(p.project(longref));
        }
        return projectedPoints;
    }

    public List<Edge> getProjectedEdges(double longref) {
        List<Edge> edges = new ArrayList<Edge>();
        int numPoints = points.size();
        // For n vertices this yields n directed edges, including the closing one from last to
        // first; with two vertices that is A to B and B to A, and with fewer it yields nothing.
        if (numPoints > 1) {
            for (int i = 0; i < points.size(); i++) {
                Coord p1 = points.get(i);
                Coord p2 = points.get((i + 1) % points.size());
                edges.add(new Edge(p1.project(longref), p2.project(longref)));
            }
        }
        return edges;
    }

    public void dump() {
        for (int i = 0; i < points.size(); i++) {
            System.out.println(points.get(i));
        }
    }

    public double area() {
        if (points.size() < 3)
            return 0;

        // The first vertex's longitude is the projection reference, the same frame clip uses for
        // this polygon.
        double longref = points.get(0).getLongitude();
        List<XY> projectedPoints = getProjectedPoints(longref);
        return area(projectedPoints);
    }

    public static double area(List<XY> points) {

        int pointsNum = points.size();
        if (pointsNum < 3)
            return 0;

        // Shoelace formula over consecutive vertices, wrapping at the end. The square
        // (0,0),(2,0),(2,2),(0,2) gives terms 0, 4, 4, 0, a sum of 8 and an area of 4; Math.abs
        // makes the result independent of winding direction.
        double area = 0;
        for (int i = 0; i < pointsNum; i++) {
            XY p1 = points.get(i);
            XY p2 = points.get((i + 1) % pointsNum);
            area += ((p1.getX() * p2.getY()) - (p1.getY() * p2.getX()));
        }

        area = Math.abs(area) / 2;
        return area;
    }

    public double overlappingArea(Polygon clippingPolygon) {

        // Returns this polygon's full area divided by the area of its clipped part, in that order.
        // A subject of area 4 whose clipped part has area 1 gives 4, and an empty or zero-area
        // clip gives 0.
        List<XY> clip = clip(clippingPolygon);
        if (clip.size() == 0)
            return 0;

        double area1 = (this.area());
        double area2 = area(clip);

        if (area2 <= 0)
            return 0;

        return area1 / area2;
    }

    public List<XY> clip(Polygon clippingPolygon) {
        Polygon subjectPolygon = this;

        // Clipping needs at least three vertices on each side; otherwise it returns an empty list,
        // which overlappingArea turns into 0.
        if ((subjectPolygon.getPoints().size() < 3) || (clippingPolygon.getPoints().size() < 3))
            return new ArrayList<XY>();

        // Both polygons are projected with the subject's first longitude so edges and vertices
        // share one planar frame; the returned points are in that XY frame, not Coords.
        double longref = subjectPolygon.getPoints().get(0).getLongitude();
        List<Edge> edges = clippingPolygon.getProjectedEdges(longref);
        List<XY> input = subjectPolygon.getProjectedPoints(longref);
        ArrayList<XY> output = new ArrayList<>();

        // The subject's vertex list is cut by each clip edge in turn, in the style of
        // Sutherland-Hodgman. Each pass's output becomes the next pass's input, and the loop stops
        // early once nothing remains.
        for (int i = 0; i < edges.size() && !input.isEmpty(); i++) {
            Edge e = edges.get(i);
            // r, the start point of the edge two positions ahead, is passed with e to
            // Edge.isPointInsideEdge as the reference for which side of e counts as inside.
            XY r = edges.get((i + 2) % edges.size()).getP1();
            // s starts as the last input vertex, so the first segment tested is the closing one
            // from last to first.
            XY s = input.get(input.size() - 1);
            for (int j = 0; j < input.size(); j++) {
                XY p = input.get(j);
                // Four cases per segment s to p: entering adds the crossing point then p, staying
                // inside adds p, leaving adds only the crossing point, and staying outside adds
                // nothing.
                if (Edge.isPointInsideEdge(e, r, p)) {
                    if (!Edge.isPointInsideEdge(e, r, s)) {
                        XY pa = e.computeIntersection(s, p);
                        output.add(pa);
                    }
                    output.add(p);
                } else {
                    if (Edge.isPointInsideEdge(e, r, s)) {
                        XY pi = e.computeIntersection(s, p);
                        output.add(pi);
                    }
                }
                s = p;
            }
            // Copy before clearing, because output is reused for the next edge.
            input = new ArrayList<XY>(output);
            output.clear();
        }

        return input;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> obj) {

        // bbox becomes null unless the map carries bboxList; the cast needs an ArrayList there,
        // while pointsList may be any List.
        bbox = null;
        if (obj.containsKey("bboxList")) {

            ArrayList objList = (ArrayList) obj.get("bboxList");

            bbox = new ArrayList<Coord>();
            for (int i = 0; i < objList.size(); i++) {

                Coord c = new Coord();

                c.initObjectFromMap((Map<String, Object>) objList.get(i));
                bbox.add(c);
            }
        }

        // points is always replaced: a missing pointsList yields an empty polygon, and null
        // entries are skipped.
        points = new ArrayList<Coord>();

        List<?> objList = (List<?>) obj.get("pointsList");

        if (objList != null) {

            for (int i = 0; i < objList.size(); i++) {

                Map<String, Object> coordsMap = (Map<String, Object>) objList.get(i);

                if (coordsMap != null) {
                    Coord c = new Coord();
                    c.initObjectFromMap(coordsMap);

                    points.add(c);
                }
            }
        }
    }

    @Override
    public Map<String, Object> objectToMap() {

        // Writes the keys initObjectFromMap reads and omits a key when its field is null, so a
        // round trip keeps a null bbox null.
        Map<String, Object> obj = new HashMap<String, Object>();

        if (bbox != null) {
            List bboxList = new ArrayList();

            for (int i = 0; i < bbox.size(); i++) {
                Coord coord = bbox.get(i);
                bboxList.add(coord.objectToMap());
            }

            obj.put("bboxList", bboxList);
        }

        if (points != null) {
            List pointsList = new ArrayList();

            for (int i = 0; i < points.size(); i++) {
                Coord coord = points.get(i);
                pointsList.add(coord.objectToMap());
            }

            obj.put("pointsList", pointsList);
        }

        return obj;
    }

    /**
     * Returns the field itself rather than a copy, unlike getPoints.
     */
    public List<Coord> getBbox() {
        return bbox;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Polygon polygon = (Polygon) o;

        // equals and hashCode both use bbox and points with null-safe checks, so equal polygons
        // hash alike; the same vertices listed from a different start are not equal.
        if (bbox != null ? !bbox.equals(polygon.bbox) : polygon.bbox != null) return false;
        if (points != null ? !points.equals(polygon.points) : polygon.points != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = bbox != null ? bbox.hashCode() : 0;
        result = 31 * result + (points != null ? points.hashCode() : 0);
        return result;
    }

    public double distanceFromEnvelope(Coord coord) {
        // get(0) fails on an empty polygon. distToEdge returns squared distances, so the minimum
        // is square-rooted at the end; with one vertex the loop never runs and the
        // Integer.MAX_VALUE start value is what gets rooted.
        double longref = points.get(0).getLongitude();
        XY p = coord.project(longref);
        double res = Integer.MAX_VALUE;
        for (int i = 0; i < points.size() - 1; i++) {
            XY e1 = points.get(i).project(longref);
            XY e2 = points.get(i + 1).project(longref);

            double dist = (distToEdge(p, e1, e2));
            if (dist < res) {
                res = dist;
            }
        }

        // The clamp keeps Math.sqrt away from negative input.
        res = (res < 0 ? 0 : res);
        res = Math.sqrt(res);

        return res;
    }

    private double squareDistance(XY e1, XY e2) {
        double dx = e2.getX() - e1.getX();
        double dy = e2.getY() - e1.getY();

        return dx * dx + dy * dy;
    }

    private double cross(XY p, XY e1, XY e2) {
        // Returns t, the position of p's projection along e1 to e2 as a fraction of the edge:
        // dot(p-e1, e2-e1) / |e2-e1|². For e1=(0,0), e2=(2,0) and p=(1,1), t = 2/4 = 0.5. An edge
        // shorter than about 0.001 returns Integer.MAX_VALUE, which makes distToEdge measure to
        // e2.
        double l2 = squareDistance(e1, e2);

        if (l2 < 0.000001) {
            return Integer.MAX_VALUE;
        }
        double product = ((p.getX() - e1.getX()) * (e2.getX() - e1.getX())
            + (p.getY() - e1.getY()) * (e2.getY() - e1.getY())) / l2;
        return product;
    }

    public double distToEdge(XY p, XY e1, XY e2) {
        // A t below 0 or above 1 means the nearest point is an endpoint. With e1=(0,0) and
        // e2=(2,0), p=(3,0) gives t=1.5 and a squared distance of 1 to e2, and p=(1,1) projects to
        // (1,0) and also gives 1.
        double product = cross(p, e1, e2);
        if (product < 0) {
            return squareDistance(p, e1);
        }
        if (product > 1) {
            return squareDistance(p, e2);
        }

        // squared distance from p to its projection on the edge
        double dx = e1.getX() + product * (e2.getX() - e1.getX()) - p.getX();
        double dy = e1.getY() + product * (e2.getY() - e1.getY()) - p.getY();
        return dx * dx + dy * dy;
    }

    public DBPolygon toDBPolygon() {
        return new DBPolygon(points, bbox);
    }

}
