/*
 * Doubles a retry interval on each step until it reaches a ceiling and then keeps it there; the
 * minimum is passed to the base class as the starting and reset value.
 */
package com.intel.wearable.platform.timeiq.common.utils.retry;

import com.intel.wearable.platform.timeiq.common.logger.placeslogger.LOG_LEVEL;
import com.intel.wearable.platform.timeiq.common.logger.placeslogger.TSOLoggerPlaces;

/**
 * Truncated Exponential Backoff Algorithm Helper - doubles the current interval on each step,
 * capped at the maximum interval
 */
public class TruncatedExponentialBackoffAlgorithmHelper extends BackoffAlgorithmHelperBase {

    private static final String TAG = "TSO " + TruncatedExponentialBackoffAlgorithmHelper.class.getSimpleName();

    private final long MINIMUM_INTERVAL;
    private final long MAXIMUM_INTERVAL;

    public TruncatedExponentialBackoffAlgorithmHelper(long minimumInterval, long maximumInterval) {

        super(BackoffAlgorithmType.TruncatedExponentialBackoff, minimumInterval);

        // Equal bounds are also rejected, because they would leave the interval no room to grow.
        if (maximumInterval <= minimumInterval) {
            throw new IllegalArgumentException("TruncatedExponentialBackoffAlgorithmHelper: maximumInterval must be greater than minimumInterval");
        }

        this.MINIMUM_INTERVAL = minimumInterval;
        this.MAXIMUM_INTERVAL = maximumInterval;
        TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "constructor MINIMUM_INTERVAL=" + MINIMUM_INTERVAL + " MAXIMUM_INTERVAL=" + MAXIMUM_INTERVAL);
    }

    @Override
    protected long getNextInterval() {

        long currentInterval = getCurrentInterval();
        // With minimum 1000 and maximum 5000, successive steps give 2000, then 4000, then 8000
        // capped to 5000, and 5000 from then on.
        long nextInterval = currentInterval * 2;
        if (nextInterval > MAXIMUM_INTERVAL) {
            nextInterval = MAXIMUM_INTERVAL;
        }

        return nextInterval;
    }

}
