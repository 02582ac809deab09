package com.intel.wearable.platform.timeiq.userstate;

/**
 * Provides the visited places part of the user state.
 */
public interface IVipStateDataProvider extends IStateDataProvider {
}
