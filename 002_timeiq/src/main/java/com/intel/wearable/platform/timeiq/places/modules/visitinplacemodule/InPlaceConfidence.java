package com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule;

/**
 * Constants run from Far to High; reordering them changes their ordinals.
 */
public enum InPlaceConfidence {
	Far,
	Low,
	Medium,
	High
}
