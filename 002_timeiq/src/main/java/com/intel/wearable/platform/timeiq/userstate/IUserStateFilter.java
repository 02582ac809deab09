package com.intel.wearable.platform.timeiq.userstate;

/**
 * Passes on the monitor's user states, possibly altered.
 */
public interface IUserStateFilter extends IUserStateChangeProvider {
}
