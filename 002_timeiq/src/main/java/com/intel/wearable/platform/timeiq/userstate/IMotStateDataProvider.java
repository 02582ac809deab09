package com.intel.wearable.platform.timeiq.userstate;

/**
 * Provides the mode of transport part of the user state.
 */
public interface IMotStateDataProvider extends IStateDataProvider {
}
