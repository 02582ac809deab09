package com.intel.wearable.platform.timeiq.places.modules;

/**
 * Activation state of a places module.
 */
public enum ModuleState {
    Unknown, Active, NonActive
}
