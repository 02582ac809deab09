package com.intel.wearable.platform.timeiq.events;

/**
 * The kind of change pushed to the events manager and to the sync listeners. Stored by name in
 * TSOEventAuditObj.
 */
public enum TSOEventChangeType {
    ADD,
    UPDATE,
    DELETE
}
