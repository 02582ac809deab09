package com.intel.wearable.platform.timeiq.internalApi.ttlAlerts;

/**
 * The reasons an {@link AlertBuildException} is thrown
 */
public enum AlertBuildExceptionType {
    AlertMustHaveALocation,
    AlertLocationMustHaveCoordinates,
    AlertArrivalTimeMustBeInTheFuture,
    AlertMustHaveAtLeastOneReminder
}
