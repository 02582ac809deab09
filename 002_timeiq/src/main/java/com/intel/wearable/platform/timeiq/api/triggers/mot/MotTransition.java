package com.intel.wearable.platform.timeiq.api.triggers.mot;

/**
 * The enum Mot transition.
 */
public enum MotTransition
{
	/**
	 * MotTrigger rejects a null transition at build time.
	 */
	START,
	DURING,
	State,
	END
}
