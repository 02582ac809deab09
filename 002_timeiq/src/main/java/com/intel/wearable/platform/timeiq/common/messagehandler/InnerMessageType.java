package com.intel.wearable.platform.timeiq.common.messagehandler;

/**
 * the type of the message that is passed internally between the TSO components
 */
public enum InnerMessageType {
    /**
     * Fired when new location data is read from sensor (GPS)
     */
    ADD_PLACE;
}
