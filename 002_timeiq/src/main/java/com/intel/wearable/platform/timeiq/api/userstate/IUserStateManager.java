package com.intel.wearable.platform.timeiq.api.userstate;

import com.intel.wearable.platform.timeiq.api.common.result.ResultData;

/**
 * Source of the current user state and of change notifications to the registered listeners.
 */
public interface IUserStateManager {

	/*
	 * Register for user state changes
	 * 
	 * @param listener - callback
	 * 
	 * @return initial user state
	 */
	ResultData<UserState> registerForStateChanges(IUserStateChangeListener listener);

	/*
	 * Unregister for user state changes
	 * 
	 * @param listener - callback
	 */
	void unregisterForStateChanges(IUserStateChangeListener listener);

	/*
	 * request for the current user state
	 */
	ResultData<UserState> getCurrentState();

}
