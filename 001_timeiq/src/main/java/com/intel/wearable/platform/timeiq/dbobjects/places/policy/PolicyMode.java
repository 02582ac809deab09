package com.intel.wearable.platform.timeiq.dbobjects.places.policy;

/**
 * The sensor sampling policies; stored by name.
 */
public enum PolicyMode {
    REGULAR, STATIC, POWER_SAVE, POWER_CRITICAL
}
