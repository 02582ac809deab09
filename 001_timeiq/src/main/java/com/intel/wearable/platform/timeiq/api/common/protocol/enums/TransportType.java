package com.intel.wearable.platform.timeiq.api.common.protocol.enums;

/**
 * transport mode
 */
public enum TransportType {
    /**
     * automobile
     */
    CAR,
    /**
     * walking
     */
    WALK
}
