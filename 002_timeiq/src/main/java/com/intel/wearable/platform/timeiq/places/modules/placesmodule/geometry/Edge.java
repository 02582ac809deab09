package com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry;

import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.XY;

/**
 * A directed edge of a projected polygon, from p1 to p2, used as a clipping line.
 */
public class Edge {
    // members
    private XY p1;
    private XY p2;

    public Edge(XY p1, XY p2) {
        this.p1 = p1;
        this.p2 = p2;
    }

    public XY getP1() {
        return p1;
    }

    /**
     * Z part of the cross product of the edge direction and the vector from p1 to p.
     */
    private double side(XY p) {
        Vector2D direction = new Vector2D(p2);
        direction.sub(new Vector2D(p1));
        Vector2D toPoint = new Vector2D(p);
        toPoint.sub(new Vector2D(p1));
        return direction.cross(toPoint);
    }

    /**
     * Checks whether p lies on the same side of the edge line as the reference point r. A point
     * on the line counts as inside.
     *
     * @param e the edge.
     * @param r a reference point on the inner side of the edge.
     * @param p the point to test.
     * @return true if p is inside.
     */
    public static boolean isPointInsideEdge(Edge e, XY r, XY p) {
        return e.side(r) * e.side(p) >= 0;
    }

    /**
     * Intersection of the segment s-p with the (infinite) line of this edge. Called only when s
     * and p lie on different sides, so the lines are not parallel.
     */
    public XY computeIntersection(XY s, XY p) {
        double sideS = side(s);
        double sideP = side(p);
        double t = sideS / (sideS - sideP);
        return new XY(s.getX() + t * (p.getX() - s.getX()), s.getY() + t * (p.getY() - s.getY()));
    }
}
