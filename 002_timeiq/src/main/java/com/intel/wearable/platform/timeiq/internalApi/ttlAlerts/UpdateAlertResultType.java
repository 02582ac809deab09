package com.intel.wearable.platform.timeiq.internalApi.ttlAlerts;

/**
 * The result of a {@link TSOAlertUpdatedResult}: the ttl was updated, or the alert was terminated
 */
public enum UpdateAlertResultType {
    TtlUpdated,
    AlertTerminated_EventIsOverdue,
    AlertTerminated_CannotReachDestinationInTime
}
