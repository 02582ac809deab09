/*
 * Watches mode-of-transport (MOT) changes on behalf of TSO alerts. It subscribes to the user-state
 * manager only while the repository holds an alert whose preferred transport is WALK. When the
 * user's MOT moves from CAR to WALK or STATIONARY, it passes the registered
 * IAlertsOnMotChangeListener the id of each waiting WALK alert. The registration flag and listener
 * are guarded by a lock, while the repository read and listener callbacks in onStateChanged run
 * outside it.
 */
package com.intel.wearable.platform.timeiq.ttlAlerts;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.TransportType;
import com.intel.wearable.platform.timeiq.api.userstate.IUserStateChangeListener;
import com.intel.wearable.platform.timeiq.api.userstate.UserState;
import com.intel.wearable.platform.timeiq.api.userstate.UserStateChanges;
import com.intel.wearable.platform.timeiq.api.userstate.UserStateData;
import com.intel.wearable.platform.timeiq.api.userstate.UserStateType;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.ttlAlerts.repository.AlertState;
import com.intel.wearable.platform.timeiq.ttlAlerts.repository.ITSOAlertsRepository;
import com.intel.wearable.platform.timeiq.ttlAlerts.repository.TSOAlertInner;
import com.intel.wearable.platform.timeiq.userstate.IUserStateManagerModule;

import java.util.List;

public class TSOAlertsMotChangeListener implements ITSOAlertsMotChangeListener, IUserStateChangeListener {

    /**
     * Static, so every instance of this class shares one lock even though registration state is
     * per instance.
     */
    private static final Object m_lock = new Object();
    private final ITSOAlertsRepository m_alertRepository;
    private final IUserStateManagerModule m_userStateManager;
    private IAlertsOnMotChangeListener m_alertsMotChangeListener;
    /**
     * True between a register call and the next unregister; it keeps this object from being
     * subscribed to the user-state manager twice.
     */
    private boolean m_isRegistered = false;

    public TSOAlertsMotChangeListener() {
        this(ClassFactory.getInstance().resolve(ITSOAlertsRepository.class), ClassFactory.getInstance().resolve(IUserStateManagerModule.class));
    }

    public TSOAlertsMotChangeListener(ITSOAlertsRepository alertRepository, IUserStateManagerModule userStateManager) {
        m_alertRepository = alertRepository;
        m_userStateManager = userStateManager;
    }

    @Override
    public void registerUserStateIfNeeded(IAlertsOnMotChangeListener alertsOnMotChangeListener) {
        synchronized (m_lock) {
            // When already registered the call does nothing, so a different listener passed later
            // is not stored.
            if (!m_isRegistered) {
                List<TSOAlertInner> allAlerts = m_alertRepository.getAllAlertsData();
                if (!allAlerts.isEmpty()) {
                    boolean shouldRegister = false;
                    for (TSOAlertInner currAlert : allAlerts) {
                        // One WALK alert is enough; alerts of other transport types never trigger
                        // a subscription.
                        if (currAlert.getAlert().getPreferredTransportType() == TransportType.WALK) {
                            shouldRegister = true;
                            break;
                        }
                    }

                    if (shouldRegister) {
                        register(alertsOnMotChangeListener);
                    }
                }
            }
        }
    }

    /**
     * Callers hold m_lock; the listener stays stored until unregisterNotSynchronized clears it.
     */
    private void register(IAlertsOnMotChangeListener alertsOnMotChangeListener) {
        m_alertsMotChangeListener = alertsOnMotChangeListener;
        m_userStateManager.registerForStateChanges(this);
        m_isRegistered = true;
    }

    @Override
    public void unRegisterUserStateIfNeeded() {
        synchronized (m_lock) {
            if (m_isRegistered) {
                // Starts true so an empty repository unsubscribes; any WALK alert flips it and
                // keeps the subscription.
                boolean shouldUnRegister = true;
                List<TSOAlertInner> allAlerts = m_alertRepository.getAllAlertsData();
                if (!allAlerts.isEmpty()) {
                    for (TSOAlertInner currAlert : allAlerts) {
                        if (currAlert.getAlert().getPreferredTransportType() == TransportType.WALK) {
                            shouldUnRegister = false;
                            break;
                        }
                    }
                }

                if (shouldUnRegister) {
                    unregisterNotSynchronized();
                }
            }
        }
    }

    /**
     * Unsubscribes whatever alerts remain, unlike unRegisterUserStateIfNeeded.
     */
    @Override
    public void unregister() {
        synchronized (m_lock) {
            unregisterNotSynchronized();
        }
    }

    /**
     * Callers must hold m_lock; clearing the listener makes a later onStateChanged call take the
     * early-exit path.
     */
    private void unregisterNotSynchronized() {
        m_userStateManager.unregisterForStateChanges(this);
        m_isRegistered = false;
        m_alertsMotChangeListener = null;
    }

    @Override
    public void onStateChanged(UserState oldState, UserState newState, UserStateChanges changes) {
        if (changes.isChanged(UserStateType.MOT)) {
            UserStateData<MotType> motDataNull = null;
            // A missing state or MOT entry becomes a null MotType, which isMotChangeValidForReCalc
            // rejects because the old value must be CAR.
            UserStateData<MotType> newStateResult = newState == null ? motDataNull : newState.getMot();
            UserStateData<MotType> oldStateResult = oldState == null ? motDataNull : oldState.getMot();
            MotType newStateMot = newStateResult == null ? null : newStateResult.getData();
            MotType oldStateMot = oldStateResult == null ? null : oldStateResult.getData();
            if (isMotChangeValidForReCalc(oldStateMot, newStateMot)) {
                // The repository is read outside the lock, and the listener is copied under it so
                // the callbacks below run without holding m_lock.
                List<TSOAlertInner> allAlertsInner = m_alertRepository.getAllAlertsData();
                IAlertsOnMotChangeListener listener;
                synchronized (m_lock) {
                    listener = m_alertsMotChangeListener;
                }
                // With no listener or no alerts, nothing is notified; instead the subscription is
                // rechecked and dropped only when no WALK alert remains.
                if (listener == null || allAlertsInner == null || allAlertsInner.isEmpty()) {
                    unRegisterUserStateIfNeeded();
                    return;
                }
                // Each waiting WALK alert produces one onMotChange call with its id; for example
                // two waiting WALK alerts and one CAR alert give two calls.
                for (TSOAlertInner alertInner : allAlertsInner) {
                    if (isAlertValidForReCalc(alertInner)) {
                        listener.onMotChange(alertInner.getAlert().getId());
                    }
                }
            }
        }
    }

    @Override
    public boolean isMotChangeValidForReCalc(MotType oldMot, MotType newMot) {
        // Only CAR to WALK or CAR to STATIONARY qualifies: CAR then WALK gives true, WALK then CAR
        // gives false, and a null old value gives false.
        return oldMot == MotType.CAR && (newMot == MotType.WALK || newMot == MotType.STATIONARY);
    }

    @Override
    public boolean isAlertValidForReCalc(TSOAlertInner alertInner) {
        // Both conditions must hold: a WALK alert in any state other than WAITING is skipped.
        return alertInner.getAlert().getPreferredTransportType() == TransportType.WALK && alertInner.getState() == AlertState.WAITING;
    }
}
