package com.intel.wearable.platform.timeiq.triggers;

import java.util.Collection;
import java.util.EnumSet;

/**
 * Storage component for the trigger manager, Triggers are stored into a storage
 */
public interface IBaseTriggersStorage<TriggerType extends ITriggerInner> {
	
	/**
	 * TriggerType is the type parameter bounded by ITriggerInner. It shadows the api enum of the
	 * same name.
	 */
	boolean addTrigger(TriggerType trigger);

	boolean removeTrigger(TriggerType trigger);

	/**
	 * Remove a collections of one listener triggers
	 *
	 * @param triggers
	 * @return true if removed successfully
	 */
	boolean removeTriggers(Collection<TriggerType> triggers);

	/**
	 * Sets a trigger INNER trigger status to TRIGGERED
	 *
	 * @param	trigger
	 *
	 * @return true mark as TRIGGERED succeeded,
	 *		   false otherwise
	 */
	boolean setTriggerAsTriggered(TriggerType trigger);

	/**
	 * Sets a trigger INNER trigger status to ENDED
	 *
	 * @param	trigger
	 *
	 * @return true mark as ENDED succeeded,
	 *		   false otherwise
	 */
	boolean setTriggerAsEnded(TriggerType trigger);
	/**
	 * Remove all triggers that are belong to the user id
	 *
	 * @param userId - the user id to remove his triggers
	 * @return true if triggers removed, false otherwise
	 */
	boolean removeAllTriggers(String userId);

	/**
	 * Return the trigger that matches the given id
	 *
	 * @param triggerId - the trigger to return
	 *
	 * @return the trigger in question, if found
	 *         if not found return {@code null}
	 */
	TriggerType getTrigger(String triggerId);

	/**
	 * Split triggers to listeners and get as list of listeners with list of
	 * TriggersType per listener
	 *
	 * @param triggers - of triggers to split accross listeners
	 *
	 * @return TriggersListenerCollection
	 */
	Collection<TriggersListenerList<TriggerType>> splitToListeners(Collection<TriggerType> triggers);

	/**
	 * @param userId
	 * @param statuses
	 * @return the collection of triggers with status in the set
	 */
	Collection<TriggerType> getTriggers(String userId, EnumSet<TriggerStatus> statuses);

	/**
	 * The filter is in outer TriggerStatus terms, and getStatusOuter reports New and Registered
	 * alike as Active. Unlike getTriggers, this spans all users.
	 */
	Collection<TriggerType> getAllTriggersByStatus(EnumSet<TriggerStatus> statuses);

	/**
	 * @return all triggers
	 */
	Collection<TriggerType> getAllTriggers();

	/**
	 * @return true if no trigger exists
	 */
	boolean isEmpty();

	/**
	 * Per-user counterpart of getAllTriggers(), with no status filter.
	 */
	Collection<TriggerType> getAllTriggers(String userId);
}
