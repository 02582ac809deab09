package com.intel.wearable.platform.timeiq.places.datatypes;

import com.intel.wearable.platform.timeiq.dbobjects.places.mot.MotInfo;

/**
 * Receives a timestamped Mot snapshot after every Mot update, changed or not.
 */
public interface IMotUpdateListener {
    void updateMotValue(MotInfo mot);
}
