/*
 * Implements the alerts engine by forwarding each call unchanged to one ITSOAlertProvider and
 * returning its result. The engine keeps no state of its own, so all storage, listener handling
 * and cleanup happen in the provider.
 */
package com.intel.wearable.platform.timeiq.ttlAlerts;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.internalApi.ttlAlerts.ITSOAlertListener;
import com.intel.wearable.platform.timeiq.internalApi.ttlAlerts.ITSOAlertsEngine;
import com.intel.wearable.platform.timeiq.internalApi.ttlAlerts.TSOAlert;

import java.util.List;

public class TSOAlertsEngineImpl implements ITSOAlertsEngine {

    private final ITSOAlertProvider m_tsoAlertProvider;

    /**
     * The no-argument form looks the provider up in the ClassFactory container, while the second
     * constructor takes it as given.
     */
    public TSOAlertsEngineImpl() {
        this(ClassFactory.getInstance().resolve(ITSOAlertProvider.class));
    }

    public TSOAlertsEngineImpl(ITSOAlertProvider alertsProvider) {
        m_tsoAlertProvider = alertsProvider;
    }

    @Override
    public void addAlert(TSOAlert tsoAlert) {
        m_tsoAlertProvider.addAlert(tsoAlert);
    }

    /**
     * The listener goes to the provider's init; the engine keeps no reference to it.
     */
    @Override
    public void initAlertsProvider(ITSOAlertListener alertListener) {
        m_tsoAlertProvider.init(alertListener);

    }

    @Override
    public List<TSOAlert> getAllAlerts() {
        return m_tsoAlertProvider.getAllAlerts();
    }

    @Override
    public TSOAlert getAlertWithId(String id) {
        return m_tsoAlertProvider.getAlertWithId(id);
    }

    @Override
    public boolean removeAlert(String id) {
        return m_tsoAlertProvider.removeAlert(id);
    }

    @Override
    public boolean removeAllAlerts() {
        return m_tsoAlertProvider.removeAllAlerts();
    }

    @Override
    public Long getNextReminderTimeDiff(String id) {
        return m_tsoAlertProvider.getNextReminderTimeDiff(id);
    }

    @Override
    public void onDestroy() {
        m_tsoAlertProvider.onDestroy();
    }
}
