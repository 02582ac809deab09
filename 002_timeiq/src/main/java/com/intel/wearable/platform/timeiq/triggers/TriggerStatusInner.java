package com.intel.wearable.platform.timeiq.triggers;

/**
 * Constant names are persisted through valueOf and toString, so renaming one breaks reading stored
 * triggers.
 */
public enum TriggerStatusInner {
	/**
	 * new,but not yet registered. trigger is active
	 */
	New,
	/**
	 * registered. trigger is active
	 */
	Registered,
	/**
	 * triggered
	 */
	Triggered,
    /**
     * ended
     */
    Ended
}
