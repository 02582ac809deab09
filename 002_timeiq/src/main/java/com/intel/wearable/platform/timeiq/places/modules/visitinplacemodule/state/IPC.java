/*
 * Ordered levels; updateVisitedPlace compares ordinals, so their order matters.
 */
package com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.state;

public enum IPC {
	Far,
	Low,
	Medium,
	High
}
