package com.intel.wearable.platform.timeiq.places.modules.motmodule.algs;

import com.intel.wearable.platform.timeiq.dbobjects.places.mot.MotInfo;

/**
 * The module side a Mot detector reports its predictions to.
 */
public interface IMotDetectionModule {
    void updateMotValue(MotInfo newMot);
}
