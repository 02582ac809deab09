package com.intel.wearable.platform.timeiq.ttlAlerts;

/**
 * Told by ITSOAlertsMotChangeListener when a change of the user's mot calls for recalculating an
 * alert.
 */
public interface IAlertsOnMotChangeListener {

    void onMotChange(String alertId);
}
