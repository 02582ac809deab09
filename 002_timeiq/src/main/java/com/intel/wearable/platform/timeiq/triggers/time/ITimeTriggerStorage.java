/*
 * Storage contract for time triggers that adds one lookup: the triggers due at a given timestamp,
 * grouped into per-listener lists.
 */
package com.intel.wearable.platform.timeiq.triggers.time;

import com.intel.wearable.platform.timeiq.triggers.IBaseTriggersStorage;
import com.intel.wearable.platform.timeiq.triggers.TriggersListenerList;

import java.util.Collection;

public interface ITimeTriggerStorage extends IBaseTriggersStorage<TimeTriggerInner> {

	Collection<TriggersListenerList<TimeTriggerInner>>  getAllTriggersForTime(long timeStamp);

}
