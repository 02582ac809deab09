package com.intel.wearable.platform.timeiq.common.preferences;

/**
 * This interface represents the User Preferences.
 */
public interface IUserPrefs extends IPrefs {
}
