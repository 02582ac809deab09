package com.intel.wearable.platform.timeiq.triggers;

import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;

import java.util.Collection;

/**
 * Listen for triggers events
 *
 */
public interface ITriggerListener {

	/**
	 * occurs when one or more triggers are fired
	 *
	 * @param triggers - the triggered triggers
	 */
	void onTrigger(Collection<ITrigger> triggers);
}
