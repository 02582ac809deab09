/*
 * Contract for an alerts engine that takes a listener at init and stores TSOAlerts that are read
 * or removed by their string id.
 */
package com.intel.wearable.platform.timeiq.internalApi.ttlAlerts;

import java.util.List;

public interface ITSOAlertsEngine {

    public void initAlertsProvider(ITSOAlertListener alertsListener);

    public void addAlert(TSOAlert alert);

    public List<TSOAlert> getAllAlerts();

    public TSOAlert getAlertWithId(String alertId);

    public boolean removeAlert(String alertId);

    public boolean removeAllAlerts();

    public Long getNextReminderTimeDiff(String alertId);

    public void onDestroy();
}
