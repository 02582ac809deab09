/*
 * Holds an eps distance and a minimum point count for clustering. The no-argument constructor
 * defaults them to 8 and 4.
 */
package com.intel.wearable.platform.timeiq.places.modules.placesmodule;

public class ClusteringParameters {

    private double eps;
    private int minPoints;

    public ClusteringParameters() {
        eps = 8;
        minPoints = 4;
    }

    public ClusteringParameters(double eps, int minPoints) {
        this.eps = eps;
        this.minPoints = minPoints;
    }

    public double getEps() {
        return eps;
    }

    public int getMinPoint() {
        return minPoints;
    }
}
