package com.intel.wearable.platform.timeiq.ttlAlerts.repository;

/**
 * The life cycle of an alert in the repository: a new or re-armed alert is UN_REGISTERED, waits
 * for its first wake-up, is tracked, may retry, and ends DONE.
 */
public enum AlertState {
    UN_REGISTERED,
    WAITING_BEFORE_START,
    REGISTERED,
    WAITING,
    RETRYING,
    DONE
}
