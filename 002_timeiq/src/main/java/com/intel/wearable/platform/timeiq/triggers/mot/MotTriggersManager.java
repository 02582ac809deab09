/*
 * Fires MOT triggers when the user's MOT changes. The manager subscribes itself to the user-state
 * manager only while its storage holds triggers: start and onTriggerAdded subscribe when storage
 * is non-empty, cancelTrigger and onTriggerSetAsTriggered unsubscribe once it is empty, and
 * onDestroy unsubscribes. On a MOT change it asks storage for triggers matching the new or old
 * MotType, marks them triggered through the base class and hands the result to the managers
 * listener. A DURING trigger added while the user is already in its MotType is delayed at once.
 */
package com.intel.wearable.platform.timeiq.triggers.mot;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.triggers.mot.MotTransition;
import com.intel.wearable.platform.timeiq.api.userstate.IUserStateChangeListener;
import com.intel.wearable.platform.timeiq.api.userstate.UserState;
import com.intel.wearable.platform.timeiq.api.userstate.UserStateChanges;
import com.intel.wearable.platform.timeiq.api.userstate.UserStateData;
import com.intel.wearable.platform.timeiq.api.userstate.UserStateType;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.triggers.ABaseTriggersManager;
import com.intel.wearable.platform.timeiq.triggers.IManagersListener;
import com.intel.wearable.platform.timeiq.triggers.ITriggerLifeCycleListener;
import com.intel.wearable.platform.timeiq.triggers.TriggersListenerList;
import com.intel.wearable.platform.timeiq.userstate.IUserStateManagerModule;

import java.util.Collection;

/***
 * manages mot triggers
 */
public class MotTriggersManager extends ABaseTriggersManager<IMotTriggerStorage, MotTriggerInner>
        implements IMotTriggersManager, IUserStateChangeListener {
    /**
     * Supplies the current user state and the state-change callbacks.
     */
    private final IUserStateManagerModule m_userStateManager;
    /**
     * Whether this instance is currently subscribed, so the subscribe and unsubscribe calls are
     * not repeated.
     */
    private boolean m_isRegistered = false;
    /**
     * Static, so one lock is shared by every MotTriggersManager instance.
     */
    private static Object m_lock = new Object();


    public MotTriggersManager() {
        this(ClassFactory.getInstance().resolve(IMotTriggerStorage.class),
                ClassFactory.getInstance().resolve(IUserStateManagerModule.class));
    }

    public MotTriggersManager(IMotTriggerStorage motTriggerStorage, IUserStateManagerModule userStateManager) {
        super(motTriggerStorage);
        m_userStateManager = userStateManager;
    }


    @Override
    public void start(IManagersListener triggerListener, ITriggerLifeCycleListener triggerLifeCycleListener) {
        // The subscription check runs after the base start, so triggers already in storage receive
        // state callbacks.
        super.start(triggerListener, triggerLifeCycleListener);
        //we might have data in the storage, check if registration is needed:
        registerUserStateIfNeeded();
    }


    @Override
    protected boolean onTriggerAdded(MotTriggerInner mtiTrigger) {
        // Subscribes if storage is now non-empty, so the first stored trigger turns on state
        // callbacks.
        registerUserStateIfNeeded();

        // Only DURING triggers look at the current state; e.g. a DURING trigger for type X added
        // while the current MOT is X gets delayTrigger on its id.
        if (mtiTrigger.getMotTransition() == MotTransition.DURING) {
            //for the "DURING" case:
            //if the user is already in this mot, delay the trigger
            UserState userState = m_userStateManager.currentState();
            // Any missing level (state, MOT data or value) gives a null stateMot, and then nothing
            // is delayed.
            UserStateData<MotType> stateResult = userState == null ? null : userState.getMot();
            MotType stateMot = stateResult == null ? null : stateResult.getData();
            if (stateMot != null && stateMot.equals(mtiTrigger.getMotType())) {
                delayTrigger(mtiTrigger.getId());
            }
        }

        return true;
    }

    @Override
    public void cancelTrigger(MotTriggerInner motTriggerInner) {
        // Only re-checks the subscription, dropping it when storage has become empty.
        unRegisterUserStateIfNeeded();
    }

    @Override
    protected void onTriggerSetAsTriggered(MotTriggerInner motTriggerInner) {
        unRegisterUserStateIfNeeded();
    }


    private void registerUserStateIfNeeded() {
        synchronized (m_lock) {
            // Both checks run inside the lock, so two concurrent callers cannot both subscribe.
            if (!m_isRegistered && !m_triggerStorage.isEmpty()) {
                register();
            }
        }
    }

    private void register() {
        m_userStateManager.registerForStateChanges(this);
        m_isRegistered = true;
    }

    private void unRegisterUserStateIfNeeded() {
        synchronized (m_lock) {
            // Unsubscribes only when no stored trigger remains, e.g. after the last of three
            // triggers is cancelled.
            if (m_isRegistered && m_triggerStorage.isEmpty()) {
                unregister();
            }
        }
    }

    private void unregister() {
        m_userStateManager.unregisterForStateChanges(this);
        m_isRegistered = false;
    }

    @Override
    public void onStateChanged(UserState oldState, UserState newState, UserStateChanges changes) {
        // State changes that do not touch MOT are ignored.
        if (changes.isChanged(UserStateType.MOT)) {
            UserStateData<MotType> newStateResult = newState == null ? null : newState.getMot();
            UserStateData<MotType> oldStateResult = oldState == null ? null : oldState.getMot();
            MotType newStateMot = newStateResult == null ? null : newStateResult.getData();
            MotType oldStateMot = oldStateResult == null ? null : oldStateResult.getData();

            // Either type may be null; the storage helper selects active START or DURING triggers
            // for the new type and triggers with any other transition for the old type, grouped by
            // listener.
            Collection<TriggersListenerList<MotTriggerInner>> toTrigger = m_triggerStorage.getTriggersWithTypes(newStateMot, oldStateMot);

            if (toTrigger != null && !toTrigger.isEmpty()) {
                // The listener receives the collection returned by setAsTriggered, not the storage
                // query result.
                toTrigger = super.setAsTriggered(toTrigger);
                m_triggerListener.onTrigger(toTrigger);
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribes whatever m_isRegistered holds.
        unregister();
    }

    /**
     * Package-private view of the subscription flag.
     */
    boolean isRegistered() {
        return m_isRegistered;
    }

}
