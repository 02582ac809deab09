/*
 * Holds one location sample with a link to the sample added just before it in the same unbroken
 * run inside a cluster, so the links form a backward chain that ends at null.
 */
package com.intel.wearable.platform.timeiq.places.modules.placesmodule.semantic;

import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.ILocationData;

/**
 * simple structure design to keep track of previous location
 */
public class ClusterLocation{

    private ILocationData locationData;
    private ClusterLocation previous;

    public ClusterLocation(ILocationData locationData, ClusterLocation previous) {
        this.locationData = locationData;
        this.previous = previous;
    }

    public ILocationData getLocationData() {
        return locationData;
    }

    public ClusterLocation getPrevious() {
        return previous;
    }
}
