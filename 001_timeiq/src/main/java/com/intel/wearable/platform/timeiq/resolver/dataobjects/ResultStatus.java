package com.intel.wearable.platform.timeiq.resolver.dataobjects;

/**
 * The status of a resolve response from the cloud; sent by name.
 */
public enum ResultStatus {
    OK,
    REQUEST_FILTERED,
    ERR_REQUEST_ID_EMPTY,
    ERR_USER_ID_EMPTY,
    ERR_FLOW_TYPE_EMPTY,
    ERR_EXPRESSION_DIFFER_FROM_LOCATION_FIELD,
    ERR_UNSUPPORTED_FLOW_TYPE,
    ERR_SERVER_ERROR
}
