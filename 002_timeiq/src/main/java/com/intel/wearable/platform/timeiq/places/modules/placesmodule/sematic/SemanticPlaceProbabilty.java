/*
 * Pairs a Cluster with a probability value; both are set once by the constructor and read back
 * through getters, with no setters.
 */
package com.intel.wearable.platform.timeiq.places.modules.placesmodule.sematic;

import com.intel.wearable.platform.timeiq.places.modules.placesmodule.djcluster.Cluster;

public class SemanticPlaceProbabilty {
    private Cluster cluster;
    double probability;

    public SemanticPlaceProbabilty(Cluster cluster, double probability) {
        super();
        this.cluster = cluster;
        this.probability = probability;
    }

    public Cluster getCluster() {
        return cluster;
    }

    public double getProbability() {
        return probability;
    }
}
