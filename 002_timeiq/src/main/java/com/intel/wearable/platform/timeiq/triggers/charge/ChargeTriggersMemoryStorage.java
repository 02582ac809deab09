/*
 * Keeps charge triggers in the base class's in-memory list and answers type and threshold queries
 * through ChargeDataHelper.
 */
package com.intel.wearable.platform.timeiq.triggers.charge;

import com.intel.wearable.platform.timeiq.api.triggers.charge.ChargeTriggerType;
import com.intel.wearable.platform.timeiq.triggers.ABaseTriggersMemoryStorage;
import com.intel.wearable.platform.timeiq.triggers.TriggersListenerList;

import java.util.Collection;

/**
 *
 *
 *charge triggers memory storage.
 */
public class ChargeTriggersMemoryStorage extends
		ABaseTriggersMemoryStorage<ChargeTriggerInner> implements
    IChargeTriggerStorage {

	@Override
	public Collection<TriggersListenerList<ChargeTriggerInner>> getTriggersWithType(
			ChargeTriggerType chargeTriggerType, int deviceCurrentPercent) {
		// Passes itself so the helper can group matches by listener with this storage's
		// splitToListeners.
		return ChargeDataHelper.getTriggersWithType(this, chargeTriggerType, deviceCurrentPercent,m_data);
	}

}
