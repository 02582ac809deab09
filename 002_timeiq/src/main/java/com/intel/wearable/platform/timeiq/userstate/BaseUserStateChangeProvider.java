/*
 * Holds the latest UserState and broadcasts changes to listeners registered through an
 * ObserverHelper. Subclasses feed each new state into onNewState, which compares it with the
 * stored state and, only when the comparison reports changes, swaps it in and notifies every
 * listener with the previous state, the new state and the diff.
 */
package com.intel.wearable.platform.timeiq.userstate;

import com.intel.wearable.platform.timeiq.api.userstate.IUserStateChangeListener;
import com.intel.wearable.platform.timeiq.api.userstate.UserState;
import com.intel.wearable.platform.timeiq.api.userstate.UserStateChanges;
import com.intel.wearable.platform.timeiq.common.utils.listener.ObserverHelper;

public class BaseUserStateChangeProvider implements IUserStateChangeProvider {

    protected ObserverHelper<IUserStateChangeListener> m_listeners  = new ObserverHelper<IUserStateChangeListener>();
    protected UserState                                m_currentState;
    protected Object                                   m_stateSync  = new Object();

    public BaseUserStateChangeProvider() {
    }

    @Override
    public UserState registerForChanges(IUserStateChangeListener listener) {
        // Returns the state stored at registration time so the caller starts from a known value;
        // this is null if no state has been stored yet.
        m_listeners.register(listener);
        return m_currentState;
    }

    @Override
    public void unregisterForChanges(IUserStateChangeListener listener) {
        m_listeners.unregister(listener);
    }

    @Override
    public UserState currentState() {
        return m_currentState;
    }

    /**
     * The parameters are final so the anonymous notifier can capture them; each registered
     * observer gets the same three values.
     */
    protected void notifyStateChanged(final UserState prevState, final UserState newState,
                                      final UserStateChanges changes) {
        m_listeners.notifyObservers(new ObserverHelper.IObserverNotifier<IUserStateChangeListener>() {

            @Override
            public void notify(IUserStateChangeListener observer) {
                observer.onStateChanged(prevState, newState, changes);
            }
        });
    }

    protected void onNewState(UserState newState) {
        // Compare and swap happen under m_stateSync so two concurrent callers cannot both compare
        // against the same previous state.
        synchronized (m_stateSync) {
            UserStateChanges changes = UserState.compare(m_currentState, newState);
            // States that compare as unchanged are dropped, so listeners never hear about a state
            // identical to the stored one.
            if (changes.hasChanges()) {
                UserState prevState = m_currentState;
                m_currentState = newState;
                notifyStateChanged(prevState, newState, changes);
            }
        }
    }
}
