package com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places;

/**
 * This enum helps identify the origin of a place
 */
public enum SourceDataType {
    /**
     *  defined by the user
     */
    USER_DEFINED,
    /**
     * detected from data
     */
    DETECTED,
    /**
     * detected semantically
     */
    SEMANTIC_DETECTED
}
