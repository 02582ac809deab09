package com.intel.wearable.platform.timeiq.common.utils.retry;

/**
 * A stateful interval sequence. getCurrentInterval() returns the value last set by nextInterval()
 * or resetInterval().
 */
public interface IBackoffAlgorithm {

    /**
     * calculate the next interval and update the current interval
     */
    void nextInterval();

    /**
     * reset to the starting interval
     */
    void resetInterval();

    /**
     * @return the BackoffAlgorithmType of the specific algorithm instance
     */
    BackoffAlgorithmType getBackoffAlgorithmType();

    /**
     * @return the current Interval
     */
    long getCurrentInterval();
}
