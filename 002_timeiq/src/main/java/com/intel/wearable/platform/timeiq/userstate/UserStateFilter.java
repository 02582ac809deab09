/*
 * Sits between a state monitor and downstream listeners: it subscribes to the monitor, passes each
 * incoming state through filter, and republishes the result through onNewState, which drops states
 * that show no change.
 */
package com.intel.wearable.platform.timeiq.userstate;

import com.intel.wearable.platform.timeiq.api.userstate.IUserStateChangeListener;
import com.intel.wearable.platform.timeiq.api.userstate.UserState;
import com.intel.wearable.platform.timeiq.api.userstate.UserStateChanges;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;

public class UserStateFilter extends BaseUserStateChangeProvider
        implements IUserStateFilter, IUserStateChangeListener {

    protected IUserStateMonitor m_stateMonitor;

    private UserStateFilter() {
        this(ClassFactory.getInstance().resolve(IUserStateMonitor.class));
    }

    public UserStateFilter(IUserStateMonitor stateMonitor) {
        this.m_stateMonitor = stateMonitor;
        if (m_stateMonitor != null) {
            // Registering returns the monitor's current state, which seeds this filter's own state
            // at construction.
            UserState state = m_stateMonitor.registerForChanges(this);
            onNewState(state);
        }
    }

    @Override
    public void onStateChanged(UserState oldState, UserState newState, UserStateChanges changes) {
        onNewState(filter(newState));
    }

    /**
     * Identity by default; subclasses override to reshape states before they are compared and
     * published.
     */
    protected UserState filter(UserState state) {
        return state;
    }

}
