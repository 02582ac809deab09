package com.intel.wearable.platform.timeiq.triggers;

import java.util.Collection;
import java.util.EnumSet;

/**
 *
 * Internal holds the entire triggers objects information
 * Will not expose any information to the out world but as an  ITrigger interface on demand
 *
 */

public interface IBaseTriggersManager<TriggerType extends ITriggerInner> {

	/**
	 * Adds a trigger to the triggers manager
	 *
	 * @param trigger The trigger to handle
	 * @return {@code true} on success
	 * {@code false} otherwise
	 */
	boolean addTrigger(TriggerType trigger);

	/**
	 * Start handling triggers
	 *
	 * @param triggersListener - the listener to call on triggers events
	 * @param triggerLifeCycleListener - the listener of the trigger life cycle
	 */
	void start(IManagersListener<TriggerType> triggersListener, ITriggerLifeCycleListener triggerLifeCycleListener);


	/**
	 * Remove a trigger from the manager
	 *
	 * @param trigger - the trigger to remove
	 * @return {@code true} trigger removed
	 * {@code false} otherwise
	 */
	boolean removeTrigger(TriggerType trigger);

	/**
	 * Remove all manager triggers from backed storage
	 *
	 * @param userId - the user id to remove triggers owned by him
	 */
	void removeAllTriggers(String userId);

	/**
	 * Get a specific trigger (if found)
	 *
	 * @param triggerId the trigger id
	 *
	 * @return if found
	 * {@code Trigger} {@code null} otherwise
	 */
	TriggerType getTrigger(String triggerId);

	/**
	 * Get all the triggers which are at the given status
	 *
	 * @param userId
	 * @param statuses
	 * @return - the collection of triggers with status in the set
	 */
	Collection<TriggerType> getTriggers(String userId, EnumSet<TriggerStatus> statuses);

	/**
	 * change the status of the trigger to ended
	 * @param trigger
	 */
    boolean setTriggerAsEnded(TriggerType trigger);

    /**
	 * To be called if the manager should terminate triggers functionality.
	 */
	void onDestroy();

    /**
     * TriggerType in this interface is a type parameter bounded by ITriggerInner, not the api
     * trigger type enum.
     */
    void cancelTrigger(TriggerType trigger);

    /**
     * Unlike getTriggers, this takes no status filter and returns triggers in every status for the
     * user.
     */
    Collection<TriggerType> getAllTriggers(String userId);
}
