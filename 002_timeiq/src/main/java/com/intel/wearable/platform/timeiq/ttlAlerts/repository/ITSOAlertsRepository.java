/*
 * Contract for a keyed alert store. Alerts are added, looked up and deleted by id, and their
 * state, wake-up time and last route result are also updated by id. Each alert's reminder list is
 * walked with getNextReminderTimeDiff, moveToNextReminder and hasNextReminder.
 */
package com.intel.wearable.platform.timeiq.ttlAlerts.repository;

import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.route.TtlRouteData;
import com.intel.wearable.platform.timeiq.internalApi.ttlAlerts.TSOAlert;

import java.util.List;

public interface ITSOAlertsRepository {

    TSOAlertInner addAlert(TSOAlert tsoAlert);

    TSOAlert getAlertWithId(String tsoAlertId);

    boolean deleteAlert(String tsoAlertId);

    void deleteAll();

    List<TSOAlert> getAllAlerts();

    List<TSOAlert> getAllAlertsSortedByCreationTime();

    List<TSOAlertInner> getAllAlertsData();

    List<TSOAlertInner> getAllAlertsDataSortedByCreationTime();

    TSOAlertInner getAlertDataWithId(String alertId);

    void setAlertState(String tsoAlertId, AlertState newState);

    void setAlertWakeUp(String tsoAlertId, long wakeUpTime, AlertState newState);

    void setLastRouteData(String tsoAlertId, ResultData<TtlRouteData> ttlRouteDataResult);

    /**
     * The naive wake-up calculator treats a null return as a failure.
     */
    Long getNextReminderTimeDiff(String tsoAlertId);

    boolean moveToNextReminder(String tsoAlertId);

    boolean hasNextReminder(String tsoAlertId);
}
