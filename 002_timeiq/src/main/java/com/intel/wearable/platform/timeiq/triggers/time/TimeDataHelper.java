/*
 * Shared due-time lookup for both time-trigger stores: it copies active, non-null triggers due by
 * the given time out of a store's list, then lets that store split them per listener.
 */
package com.intel.wearable.platform.timeiq.triggers.time;

import com.intel.wearable.platform.timeiq.triggers.IBaseTriggersStorage;
import com.intel.wearable.platform.timeiq.triggers.TriggersListenerList;

import java.util.ArrayList;
import java.util.Collection;

class TimeDataHelper {

	static Collection<TriggersListenerList<TimeTriggerInner>>  getAllTriggersForTime(IBaseTriggersStorage<TimeTriggerInner> storage, long time, ArrayList<TimeTriggerInner> data) {
		Collection<TimeTriggerInner> triggersArrayList = new ArrayList<>();
		// Holding the list's own lock keeps the scan consistent with other code that synchronizes
		// on the same list.
		synchronized (data) {
			for (TimeTriggerInner trigger : data) {
				// Equal counts as due, so an alarm firing exactly on time still matches.
				if (trigger != null && trigger.getTriggerTime() <= time && trigger.isActive()) { //trigger active
					triggersArrayList.add(trigger);
				}
			}
		}

		Collection<TriggersListenerList<TimeTriggerInner>> splitTriggers = storage.splitToListeners(triggersArrayList);
		return splitTriggers;
	}
}
