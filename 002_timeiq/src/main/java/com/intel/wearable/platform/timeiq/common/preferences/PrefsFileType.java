package com.intel.wearable.platform.timeiq.common.preferences;

/**
 * The preferences resource files
 */
public enum PrefsFileType {
    BuildPrefs,
    SdkDefaultPrefs
}
