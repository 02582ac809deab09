package com.intel.wearable.platform.timeiq.places.datatypes;

import com.intel.wearable.platform.timeiq.dbobjects.places.mot.MotInfo;

/**
 * Receives the new Mot whenever the detected Mot kind changes.
 */
public interface IMotChangeListener {
    void onMotChange(MotInfo newMot);
}
