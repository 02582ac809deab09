package com.intel.wearable.platform.timeiq.common.preferences;

/**
 * This interface represents the Build Preferences.
 */
public interface IBuildPrefs extends IPrefs {
}
