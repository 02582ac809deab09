/*
 * Enumerates four trigger types: event start, event end, general reminder and event TTL.
 */
package com.intel.wearable.platform.timeiq.events;

public enum EventTriggerType {
    START_EVENT,
    END_EVENT,
    GENERAL_REMINDER,
    TTL_FOR_EVENT;
}
