/*
 * Names seven lifecycle states for an extended event, such as upcoming or missed.
 */
package com.intel.wearable.platform.timeiq.extended_events;

public enum eExtendedEventState {
    NEW,
    UPCOMING,
    COMPLETE,
    MISSED,
    CANCEL,
    DELETED,
    ON_GOING
}
