package com.intel.wearable.platform.timeiq.protocol.response;

/**
 * The outcome of a store or sync operation; sent by name.
 */
public enum RetCode {
    SUCCESS, FAILED, ERROR, ALREADY_EXISTS, NO_SUCH_ELEMENT, MALFORMED_JSON, PENDING_SYNC, FULLY_SYNCED, RETCODE_NA
}
