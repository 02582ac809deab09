package com.intel.wearable.platform.timeiq.api.common.protocol.enums;

/**
 * Internal and limited set of movement types
 */
public enum MotType {
    /**
     * Car movement
     */
    CAR,
    /**
     * Walking movement
     */
    WALK,
    /**
     * Public transport movement
     */
    PUBLIC_TRANSPORT,
    /**
     * No movement
     */
    STATIONARY
}
