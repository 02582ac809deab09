package com.intel.wearable.platform.timeiq.api.userstate;

/**
 * Callback for user state changes (see IUserStateManager.registerForStateChanges).
 */
public interface IUserStateChangeListener {

	void onStateChanged(UserState oldState, UserState newState, UserStateChanges changes);
}
