/*
 * Repository variant whose wrappers use retry backoff bounds of 2000 and 10000 instead of
 * TSOAlertInner's defaults of 30000 and 300000, set through the getAlertData hook.
 */
package com.intel.wearable.platform.timeiq.ttlAlerts.repository;

import com.intel.wearable.platform.timeiq.internalApi.ttlAlerts.TSOAlert;

public class AlertsRepositoryDebug extends AlertsRepository {

    public static final int RETRY_INTERVAL_MINIMUM = 2000;
    public static final int RETRY_INTERVAL_MAXIMUM = 10000;

    @Override
    protected TSOAlertInner getAlertData(TSOAlert tsoAlert) {
        return new TSOAlertInner(tsoAlert, RETRY_INTERVAL_MINIMUM, RETRY_INTERVAL_MAXIMUM);
    }
}
