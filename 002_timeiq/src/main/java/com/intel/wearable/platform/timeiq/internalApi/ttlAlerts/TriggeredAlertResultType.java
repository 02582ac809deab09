package com.intel.wearable.platform.timeiq.internalApi.ttlAlerts;

/**
 * The kind of a {@link TSOAlertTriggeredResult}: a reminder before the time to leave, or one at or
 * after it
 */
public enum TriggeredAlertResultType {
    TimeToLeaveAlert,
    LateAlert
}
