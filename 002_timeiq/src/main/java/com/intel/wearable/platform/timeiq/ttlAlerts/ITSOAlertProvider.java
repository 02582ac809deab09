/*
 * Declares the contract for storing TSOAlert objects: a listener is handed over through init,
 * alerts are added, fetched and removed by string id, and onDestroy releases the provider.
 */
package com.intel.wearable.platform.timeiq.ttlAlerts;

import com.intel.wearable.platform.timeiq.internalApi.ttlAlerts.ITSOAlertListener;
import com.intel.wearable.platform.timeiq.internalApi.ttlAlerts.TSOAlert;

import java.util.List;

public interface ITSOAlertProvider {
    void init(ITSOAlertListener alertListener);

    void addAlert(TSOAlert tsoAlert);

    List<TSOAlert> getAllAlerts();

    TSOAlert getAlertWithId(String id);

    boolean removeAlert(String id);

    boolean removeAllAlerts();

    void onDestroy();

    Long getNextReminderTimeDiff(String id);
}
