package com.intel.wearable.platform.timeiq.triggers;

import java.util.Collection;

/**
 * Notify the triggers manager on triggering
 *
 */
public interface IManagersListener<TriggerType extends ITriggerInner> {
	/**
	 * on trigger fired notification
	 *
	 * @param listeners - the triggers that are to be returned to the listeners
	 */
	void onTrigger(Collection<TriggersListenerList<TriggerType>> listeners);
}
