package com.intel.wearable.platform.timeiq.places.modules.datatypes;

/**
 * Kinds of module products; the stored name is read back with valueOf.
 */
public enum ModuleProductType {
    VISIT_START, VISIT_END, MOT_CHANGED
}
