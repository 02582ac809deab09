package com.intel.wearable.platform.timeiq.common.utils.retry;

/**
 * The retry backoff algorithms
 */
public enum BackoffAlgorithmType {
    TruncatedExponentialBackoff
}
