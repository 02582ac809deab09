/*
 * Adds ResultData-wrapped versions of the register and current-state calls, so callers get a
 * result code along with the UserState; unregistering returns nothing.
 */
package com.intel.wearable.platform.timeiq.userstate;

import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.userstate.IUserStateChangeListener;
import com.intel.wearable.platform.timeiq.api.userstate.UserState;

public interface IUserStateManagerModule extends IUserStateChangeProvider {

    ResultData<UserState> registerForStateChanges(IUserStateChangeListener listener);

    void unregisterForStateChanges(IUserStateChangeListener listener);

    ResultData<UserState> getCurrentState();
}
