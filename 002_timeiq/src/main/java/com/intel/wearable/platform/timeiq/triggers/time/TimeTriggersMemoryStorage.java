/*
 * In-memory time trigger storage; its due-time lookup passes the inherited m_data list to
 * TimeDataHelper, which filters it under that list's lock and splits the results per listener.
 */
package com.intel.wearable.platform.timeiq.triggers.time;

import com.intel.wearable.platform.timeiq.triggers.ABaseTriggersMemoryStorage;
import com.intel.wearable.platform.timeiq.triggers.TriggersListenerList;

import java.util.Collection;

public class TimeTriggersMemoryStorage  extends ABaseTriggersMemoryStorage<TimeTriggerInner> implements ITimeTriggerStorage {

	@Override
	public Collection<TriggersListenerList<TimeTriggerInner>> getAllTriggersForTime(long timeStamp) {
		return TimeDataHelper.getAllTriggersForTime(this,timeStamp,m_data);
	}
}
