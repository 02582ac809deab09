/*
 * Contract for publishing UserState changes: registering returns the current state so a new
 * listener needs no separate read, and currentState gives it on demand.
 */
package com.intel.wearable.platform.timeiq.userstate;

import com.intel.wearable.platform.timeiq.api.userstate.IUserStateChangeListener;
import com.intel.wearable.platform.timeiq.api.userstate.UserState;

public interface IUserStateChangeProvider {

    UserState registerForChanges(IUserStateChangeListener listener);

    void unregisterForChanges(IUserStateChangeListener listener);

    UserState currentState();
}
