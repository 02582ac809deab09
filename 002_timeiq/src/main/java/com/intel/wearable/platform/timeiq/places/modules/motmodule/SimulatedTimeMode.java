package com.intel.wearable.platform.timeiq.places.modules.motmodule;

/**
 * How the simulated time of Time is derived.
 */
public enum SimulatedTimeMode {
    Displaced
}
