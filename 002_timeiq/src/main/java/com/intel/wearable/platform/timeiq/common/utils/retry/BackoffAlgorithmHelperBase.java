/*
 * Holds the current retry interval for a backoff scheme and leaves the growth rule to subclasses.
 * The interval starts at the starting value. Each nextInterval call replaces it with the result of
 * getNextInterval, and resetInterval restores the start. Inside getNextInterval, subclasses read
 * getCurrentInterval, so they see the value from before the update.
 */
package com.intel.wearable.platform.timeiq.common.utils.retry;

import com.intel.wearable.platform.timeiq.common.logger.placeslogger.LOG_LEVEL;
import com.intel.wearable.platform.timeiq.common.logger.placeslogger.TSOLoggerPlaces;

public abstract class BackoffAlgorithmHelperBase implements IBackoffAlgorithm {

    private static final String TAG = "TSO " + BackoffAlgorithmHelperBase.class.getSimpleName();

    protected final BackoffAlgorithmType BACKOFF_ALGORITHM_TYPE;

    private final long STARTING_INTERVAL;
    private long m_currentInterval;

    protected BackoffAlgorithmHelperBase(BackoffAlgorithmType backoffAlgorithmType, long startingInterval) {
        this.BACKOFF_ALGORITHM_TYPE = backoffAlgorithmType;
        this.STARTING_INTERVAL = startingInterval;
        this.m_currentInterval = STARTING_INTERVAL;

        // The type must not be null, because its name() is called here to build the log message.
        TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "constructor STARTING_INTERVAL(m_currentInterval)=" + STARTING_INTERVAL + " BACKOFF_ALGORITHM_TYPE=" + BACKOFF_ALGORITHM_TYPE.name());
    }

    /**
     * @return the next interval time according to the current interval time (if it exists) and the calculation of the specific algorithm
     */
    protected abstract long getNextInterval();

    @Override
    public void nextInterval() {
        m_currentInterval = getNextInterval();
    }

    @Override
    public void resetInterval() {
        m_currentInterval = STARTING_INTERVAL;
        TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "resetInterval m_currentInterval(STARTING_INTERVAL)=" + m_currentInterval);
    }

    @Override
    public BackoffAlgorithmType getBackoffAlgorithmType() {
        return BACKOFF_ALGORITHM_TYPE;
    }

    /**
     * @return the current Interval
     */
    @Override
    public long getCurrentInterval() {
        return m_currentInterval;
    }
}
