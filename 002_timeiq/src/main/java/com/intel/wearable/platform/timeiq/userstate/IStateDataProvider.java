/*
 * Contract for a source of one user state datum and the listener it reports changes to.
 */
package com.intel.wearable.platform.timeiq.userstate;

import com.intel.wearable.platform.timeiq.api.userstate.UserStateData;

public interface IStateDataProvider {
    public void setStateDataChangeListener(IStateDataChangeListener listener);

    public UserStateData<?> getData();
}
