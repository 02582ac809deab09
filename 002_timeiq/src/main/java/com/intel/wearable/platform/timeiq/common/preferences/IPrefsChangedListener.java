package com.intel.wearable.platform.timeiq.common.preferences;

/**
 * Told about every preference value set
 */
public interface IPrefsChangedListener {

    void onChange(String key, Object value);
}
