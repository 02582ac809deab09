package com.intel.wearable.platform.timeiq.userstate;

/**
 * Told by an IStateDataProvider that its data changed; the new value is read with getData().
 */
public interface IStateDataChangeListener {
    void onDataChanged();
}
