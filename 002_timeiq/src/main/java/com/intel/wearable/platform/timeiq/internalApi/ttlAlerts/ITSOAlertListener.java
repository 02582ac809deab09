package com.intel.wearable.platform.timeiq.internalApi.ttlAlerts;

/**
 * Receives the results of the alerts added to the {@link ITSOAlertsEngine}
 */
public interface ITSOAlertListener {

    void onAlertTriggered(TSOAlertTriggeredResult result);

    void onAlertUpdated(TSOAlertUpdatedResult result);
}
