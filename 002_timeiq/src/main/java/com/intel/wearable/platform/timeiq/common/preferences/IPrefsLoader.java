package com.intel.wearable.platform.timeiq.common.preferences;

/**
 * Loads the text (JSON) of a preferences resource file; null when there is none
 */
public interface IPrefsLoader {

    String getPrefsResourceFileAsString(PrefsFileType prefsFileType);
}
