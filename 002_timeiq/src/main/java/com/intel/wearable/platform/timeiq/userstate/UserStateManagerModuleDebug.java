/*
 * Module variant with no filter, whose state is set only by hand through debugSetState, still
 * notifying listeners when it changes.
 */
package com.intel.wearable.platform.timeiq.userstate;

import com.intel.wearable.platform.timeiq.api.userstate.UserState;

public class UserStateManagerModuleDebug extends UserStateManagerModule {

    public UserStateManagerModuleDebug() {
        super(null);
    }

    public void debugSetState(UserState newState) {
        onNewState(newState);
    }
}
