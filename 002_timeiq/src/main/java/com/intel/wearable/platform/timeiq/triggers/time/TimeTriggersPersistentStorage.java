/*
 * Persistent time trigger storage that shares the due-time lookup with the in-memory store through
 * TimeDataHelper, passing itself and its inherited m_data list.
 */
package com.intel.wearable.platform.timeiq.triggers.time;

import com.intel.wearable.platform.timeiq.triggers.ABaseTriggersPersistentStorage;
import com.intel.wearable.platform.timeiq.triggers.TriggersListenerList;

import java.util.Collection;

public class TimeTriggersPersistentStorage  extends ABaseTriggersPersistentStorage<TimeTriggerInner> implements ITimeTriggerStorage {

	@Override
	public Collection<TriggersListenerList<TimeTriggerInner>> getAllTriggersForTime(long timeStamp) {
		return TimeDataHelper.getAllTriggersForTime(this,timeStamp,m_data);
	}

	@Override
	public Class<TimeTriggerInner> getClassType() {
		// Supplies the generic persistent base with the concrete element class, which erasure
		// hides from it.
		return TimeTriggerInner.class;
	}
}
