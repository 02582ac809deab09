/*
 * Holds the audit forward interval in milliseconds and the audit version.
 */
package com.intel.wearable.platform.timeiq.common.audit;

public class AuditSettings {
    public static final long DEFAULT_SCHEDULED_TIME = 6 * 3600 * 1000; //6 hours
    public static final String AUDIT_VERSION = "1.0";
}
