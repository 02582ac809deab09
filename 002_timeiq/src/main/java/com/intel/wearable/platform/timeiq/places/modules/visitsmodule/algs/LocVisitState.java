package com.intel.wearable.platform.timeiq.places.modules.visitsmodule.algs;

/**
 * Visit state reported by the fused location visit detector for each location.
 */
public enum LocVisitState {
    Unknown, VisitStart, VisitOngoing, VisitEnd
}
