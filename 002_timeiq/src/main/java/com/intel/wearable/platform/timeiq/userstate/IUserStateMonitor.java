package com.intel.wearable.platform.timeiq.userstate;

/**
 * Builds the user state from the state data providers.
 */
public interface IUserStateMonitor extends IUserStateChangeProvider {
}
