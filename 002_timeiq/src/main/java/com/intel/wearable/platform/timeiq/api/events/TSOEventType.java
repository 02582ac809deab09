package com.intel.wearable.platform.timeiq.api.events;

/**
 * The kinds of events: BE (events the app adds) and CALENDAR (meetings from the calendar).
 * Stored by name (TSOEvent, TSOEventAuditObj), so renaming breaks stored maps.
 */
public enum TSOEventType {
    BE,
    CALENDAR
}
