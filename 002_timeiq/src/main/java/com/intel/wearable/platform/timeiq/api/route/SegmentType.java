package com.intel.wearable.platform.timeiq.api.route;

/**
 * <p>{@link RouteSegment} supported type list</p>
 */
public enum SegmentType {
    /**
     * RouteSegment.toString prints these names, so renaming a constant changes that output.
     */
    TimeToTTL,
    OriginInDoor,
    TimeToCar,
    Travel,
    Park,
    DestinationInDoor
}
