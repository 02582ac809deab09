package com.intel.wearable.platform.timeiq.routeprovider.routing;

/**
 * How much traffic a route meets; sent by name.
 */
public enum TrafficIndication {
    NO_TRAFFIC, HEAVY_TRAFFIC
}
