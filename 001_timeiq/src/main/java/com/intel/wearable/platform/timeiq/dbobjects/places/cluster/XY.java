package com.intel.wearable.platform.timeiq.dbobjects.places.cluster;

/**
 * A point on the plane that Coord.project maps coordinates to, in metres.
 */
public class XY {

    private final double m_x;
    private final double m_y;

    public XY(double x, double y) {
        m_x = x;
        m_y = y;
    }

    public double getX() {
        return m_x;
    }

    public double getY() {
        return m_y;
    }

    /**
     * Euclidean distance to another point of the same projection, in metres.
     */
    public double distanceTo(XY other) {
        double dx = other.m_x - m_x;
        double dy = other.m_y - m_y;
        return Math.sqrt(dx * dx + dy * dy);
    }

    @Override
    public String toString() {
        return "XY{" + m_x + "," + m_y + "}";
    }
}
