package com.intel.wearable.platform.timeiq.ttlAlerts;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.ttlAlerts.repository.TSOAlertInner;

/**
 * Keeps a user-state registration only while some alert prefers walking, so that a move out of a
 * car can trigger recalculation.
 */
public interface ITSOAlertsMotChangeListener {

    /**
     * check if there is no current registration and if there are alerts with walk transport type -
     * register mot state change
     *
     * @param alertsOnMotChangeListener
     *            that will be notify
     */
    void registerUserStateIfNeeded(IAlertsOnMotChangeListener alertsOnMotChangeListener);

    /**
     * check if there is no alerts with walk transport type - un register from mot state change
     */
    void unRegisterUserStateIfNeeded();

    /**
     * check if the mot changed from car to walk or stationary
     * 
     * @param newMot
     *            mot
     * @param oldMot
     *            mot
     * @return true if the change requires recalculation
     */
    boolean isMotChangeValidForReCalc(MotType oldMot, MotType newMot);

    /**
     * check if alert is waiting and preferredTransportType is walk
     * 
     * @param alertInner
     *            alert to check
     * @return true if the alert should be recalculated
     */
    boolean isAlertValidForReCalc(TSOAlertInner alertInner);

    /**
     * Drops the registration without checking the alerts, unlike unRegisterUserStateIfNeeded.
     */
    void unregister();

}
