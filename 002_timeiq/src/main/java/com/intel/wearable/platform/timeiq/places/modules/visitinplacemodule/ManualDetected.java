/*
 * Pairs a manual place with a detected place, both set once in the constructor and read back
 * through two getters; neither reference is checked for null.
 */
package com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule;

import com.intel.wearable.platform.timeiq.dbobjects.places.ManualPlace;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.DetectedPlace;

/**
 * A manual place paired with a detected place close to it.
 */
public class ManualDetected {
    private final ManualPlace manual;
    private final DetectedPlace detected;

    public ManualDetected(ManualPlace manual, DetectedPlace detected) {
        this.manual = manual;
        this.detected = detected;
    }

    public ManualPlace getManual() {
        return manual;
    }

    public DetectedPlace getDetected() {
        return detected;
    }
}
