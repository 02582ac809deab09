package com.intel.wearable.platform.timeiq.common.audit;

/**
 * The audit forward time levels of AuditWifiBatteryStrategy, from the strictest to the most lax
 */
public enum AuditSendTimeLevel {
    SEND_TIME_LEVEL1,
    SEND_TIME_LEVEL2,
    SEND_TIME_LEVEL3,
    SEND_TIME_LEVEL4,
    SEND_TIME_LEVEL5
}
