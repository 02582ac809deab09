package com.intel.wearable.platform.timeiq.dbobjects.places.mot;

/**
 * The detected modes of transport; stored by name.
 */
public enum Mot {
    UNKNOWN, STATIONARY, WALKING, RUNNING, CYCLING, DRIVING, BUS, TRAIN
}
