/*
 * Adds to the generic trigger storage a query for active charge triggers of one type that fit a
 * battery percent, with results grouped by listener.
 */
package com.intel.wearable.platform.timeiq.triggers.charge;

import com.intel.wearable.platform.timeiq.api.triggers.charge.ChargeTriggerType;
import com.intel.wearable.platform.timeiq.triggers.IBaseTriggersStorage;
import com.intel.wearable.platform.timeiq.triggers.TriggersListenerList;

import java.util.Collection;

/**
 *
 *
 *charge triggers storage.
 */
public interface IChargeTriggerStorage extends
		IBaseTriggersStorage<ChargeTriggerInner> {
	/**
	 * For CHARGING and NOT_CHARGING the percent is ignored.
	 */
	Collection<TriggersListenerList<ChargeTriggerInner>> getTriggersWithType(ChargeTriggerType chargeTriggerType, int deviceCurrentPercent);

}
