package com.intel.wearable.platform.timeiq.triggers.mot;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.triggers.IBaseTriggersStorage;
import com.intel.wearable.platform.timeiq.triggers.TriggersListenerList;

import java.util.Collection;

/**
 * mot triggers storage.
 */
public interface IMotTriggerStorage extends IBaseTriggersStorage<MotTriggerInner> {

	/**
	 * Returns the active triggers that match the change from oldType to newType, grouped by
	 * listener.
	 */
	Collection<TriggersListenerList<MotTriggerInner>> getTriggersWithTypes(MotType newType, MotType oldType);
}
