package com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule;

/**
 * Confidence of a visit in a place, from Low to High. The order matters: ordinals are compared,
 * and end events mirror them (Low and High swap, Medium stays).
 */
public enum VisitedPlaceConfidence {
    Low, Medium, High
}
