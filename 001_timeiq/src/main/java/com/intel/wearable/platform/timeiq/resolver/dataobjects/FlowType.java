package com.intel.wearable.platform.timeiq.resolver.dataobjects;

/**
 * The kind of resolve request sent to the cloud; sent by name.
 */
public enum FlowType {
    LOCATION, MEETING, PHONE, DETAILS, SEARCH_AS_YOU_TYPE
}
