package com.intel.wearable.platform.timeiq.triggers;

import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;

import java.util.Collection;
import java.util.EnumSet;

/**
 * Outer face of the triggers: it takes and returns ITrigger rather than inner triggers. Adding
 * needs a user id, while single removal and lookup go by trigger id alone. Status filters use the
 * outer TriggerStatus values.
 */
public interface ITriggersManager {

	/**
	 * Add trigger listener to collect triggers on a specific listener basis
	 *
	 * @param listenerId - the id of the listener
	 * @param listener   - the listener where each trigger that is fired will be notified
	 */
	void addTriggerListener(String listenerId, ITriggerListener listener);

	/**
	 * Add a trigger to the trigger manager.
	 * Once the trigger is fired, it will be returned to the listener
	 * of those triggers.
	 *
	 * @param trigger - the trigger to add
	 * @param userId  - the user to set the data for
	 */
	Result addTrigger(ITrigger trigger, String userId);

	/**
	 * Remove trigger that already exists
	 *
	 * @param triggerId - the trigger id to remove
	 * @return {@code true} trigger removed
	 * {@code false} otherwise
	 */
	boolean removeTrigger(String triggerId);

	/**
	 * Get a specific trigger (if found)
	 *
	 * @param triggerId the trigger id
	 *
	 * @return if found
	 * {@code Trigger} {@code null} otherwise
	 */
	ITrigger getTrigger(String triggerId);

	/**
	 * Get all the triggers which are at the given status
	 *
	 * @param statuses
	 * @return - the collection of BaseTrigger with status in the set
	 */
	Collection<ITrigger> getTriggers(String userId,EnumSet<TriggerStatus> statuses);

	/**
	 * Remove all triggers of user
	 *
	 * @param userId - the user id to remove data
	 */
	void removeAllTriggers(String userId);

	/**
	 * To be called if the trigger manager should terminate its functionality
	 */
	void onDestroy();
}
