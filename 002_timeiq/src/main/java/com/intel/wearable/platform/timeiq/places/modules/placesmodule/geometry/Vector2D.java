package com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry;

import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.XY;

/**
 * Vector in 2 dimensional space.
 */
public class Vector2D {
    // members
    double x;
    double y;

    /**
     * ctor
     *
     * @param p point xy.
     */
    public Vector2D(XY p) {
        x = p.getX();
        y = p.getY();
    }

    /**
     * Subtract vectors and assign the result to this vector
     *
     * @param v other vector.
     */
    public void sub(Vector2D v) {
        // Changes this vector in place and returns nothing.
        x -= v.getX();
        y -= v.getY();
    }

    /**
     * Returns the x part of this vector
     *
     * @return x value
     */
    public double getX() {
        return x;
    }

    /**
     * Returns the y part of this vector
     *
     * @return y value
     */
    private double getY() {
        return y;
    }

    /**
     * Compute cross product between this vector and another.
     *
     * @param v other vector.
     * @return cross product value.
     */
    public double cross(Vector2D v) {
        // Z part of the 3D cross product. It is positive when v turns counter-clockwise from this.
        // Example: (1,0) x (0,1) = 1.
        return (x * v.y) - (y * v.x);
    }
}
