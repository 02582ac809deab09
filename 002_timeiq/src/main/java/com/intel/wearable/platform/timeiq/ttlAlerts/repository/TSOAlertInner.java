/*
 * Mutable per-alert record that pairs a fixed alert reference with its processing state, wake-up
 * time, last route result, current reminder index and a retry backoff helper. New records start
 * UN_REGISTERED at reminder index 0 with no route result. The repository changes them while
 * holding its lock. Records are ordered by alert creation time, and each record has its own
 * backoff helper, so each alert keeps its own retry progression.
 */
package com.intel.wearable.platform.timeiq.ttlAlerts.repository;

import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.route.TtlRouteData;
import com.intel.wearable.platform.timeiq.common.utils.retry.IBackoffAlgorithm;
import com.intel.wearable.platform.timeiq.common.utils.retry.TruncatedExponentialBackoffAlgorithmHelper;
import com.intel.wearable.platform.timeiq.internalApi.ttlAlerts.TSOAlert;

public class TSOAlertInner implements Comparable<TSOAlertInner> {

    private final TSOAlert m_alert;
    private AlertState m_state;
    /**
     * Neither constructor sets it, so it stays 0 until setWakeUpTime is called.
     */
    private long m_wakeUpTime;	// in millis
    private ResultData<TtlRouteData> m_lastTtlRouteDataResult;
    /**
     * Default backoff bounds; the three-argument constructor accepts other values.
     */
    private static final int RETRY_INTERVAL_MINIMUM = 30000;
    private static final int RETRY_INTERVAL_MAXIMUM = 300000;
    private final IBackoffAlgorithm m_backoffAlgorithmHelper;
    /**
     * Position in the alert's reminder list; after moveToNextReminder it can point past the last
     * reminder.
     */
    private int m_reminderIndex;

    public TSOAlertInner(TSOAlert alert){
        m_alert = alert;
        m_state = AlertState.UN_REGISTERED;
        m_lastTtlRouteDataResult = null;
        m_reminderIndex = 0;
        m_backoffAlgorithmHelper = new TruncatedExponentialBackoffAlgorithmHelper((long) RETRY_INTERVAL_MINIMUM, (long) RETRY_INTERVAL_MAXIMUM);
    }

    public TSOAlertInner(TSOAlert alert, int retryIntervalMinimum, int retryIntervalMaximum){
        m_alert = alert;
        m_state = AlertState.UN_REGISTERED;
        m_lastTtlRouteDataResult = null;
        m_reminderIndex = 0;
        m_backoffAlgorithmHelper = new TruncatedExponentialBackoffAlgorithmHelper(retryIntervalMinimum, retryIntervalMaximum);
    }

    @Override
    public String toString() {
        return " AlertData: alert=" + ((m_alert == null) ? "null" : m_alert.toString()) +
                " | state=" + ((m_state == null) ? "null" : m_state.name());
    }

    public TSOAlert getAlert() {
        return m_alert;
    }

    public AlertState getState() {
        return m_state;
    }

    public void setState(AlertState state) {
        this.m_state = state;
    }

    public long getWakeUpTime() {
        return m_wakeUpTime;
    }

    public void setWakeUpTime(long wakeUpTime) {
        this.m_wakeUpTime = wakeUpTime;
    }

    public void setLastTtlRouteData(ResultData<TtlRouteData> lastTtlRouteDataResult) {
        this.m_lastTtlRouteDataResult = lastTtlRouteDataResult;
    }

    public ResultData<TtlRouteData> getLastTtlRouteData() {
        return m_lastTtlRouteDataResult;
    }

    public int getReminderIndex() {
        return m_reminderIndex;
    }

    public void setReminderIndex(int reminderIndex) {
        this.m_reminderIndex = reminderIndex;
    }

    @Override
    public int compareTo(TSOAlertInner another) {

        int result;

        // A record with a null alert orders before one with an alert; comparing against a null
        // record gives a positive result.
        if (another == null) {
            result = Integer.MAX_VALUE;
        } else if (this.m_alert == null && another.m_alert == null) {
            result = 0;
        } else if (another.m_alert == null) {
            result = Integer.MAX_VALUE;
        } else if (this.m_alert == null) {
            result = Integer.MIN_VALUE;
        } else { //here both alerts are NOT null

            long diffTime = this.m_alert.getCreationTime() - another.m_alert.getCreationTime();
            if (diffTime > 0) {
                // The long difference is clamped to the int range so its sign is kept; creation
                // times 3,000,000,000 apart give Integer.MAX_VALUE instead of the negative number
                // a plain cast would give.
                result = (diffTime >= Integer.MAX_VALUE) ? Integer.MAX_VALUE : (int) diffTime;
            } else if (diffTime < 0) {
                result = (diffTime <= Integer.MIN_VALUE) ? Integer.MIN_VALUE : (int) diffTime;
            } else {
                result = 0;
            }
        }

        return result;
    }


    /**
     * The retry methods delegate to this record's own helper.
     */
    public long getCurrentRetryInterval() {
        return m_backoffAlgorithmHelper.getCurrentInterval();
    }

    public void nextRetryInterval() {
        m_backoffAlgorithmHelper.nextInterval();
    }

    public void resetRetryInterval() {
        m_backoffAlgorithmHelper.resetInterval();
    }
}
