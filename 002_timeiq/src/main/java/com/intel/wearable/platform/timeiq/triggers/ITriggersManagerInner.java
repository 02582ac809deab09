package com.intel.wearable.platform.timeiq.triggers;

/**
 * Inner face of the triggers manager: adds ending a trigger and observing the trigger life cycle.
 */
public interface ITriggersManagerInner extends ITriggersManager {

	/**
	 * Set a trigger as ended, leaving it with its manager
	 *
	 * @param triggerId - the trigger id to end
	 * @return {@code true} trigger ended
	 * {@code false} otherwise
	 */
	boolean endTrigger(String triggerId);

	void registerForTriggerLifeCycle(ITriggerLifeCycleListener triggerLifeCycleListener);

	void unregisterForTriggerLifeCycle(ITriggerLifeCycleListener triggerLifeCycleListener);
}
