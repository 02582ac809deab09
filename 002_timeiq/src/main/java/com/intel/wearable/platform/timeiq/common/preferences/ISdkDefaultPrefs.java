package com.intel.wearable.platform.timeiq.common.preferences;

/**
 * This interface represents the SDK Default Preferences.
 */
public interface ISdkDefaultPrefs extends IPrefs {
}
