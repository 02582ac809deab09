/*
 * Backs charge triggers with the persistent base storage. It reports ChargeTriggerInner as the
 * stored element type and answers type and threshold queries by filtering its m_data list through
 * ChargeDataHelper.
 */
package com.intel.wearable.platform.timeiq.triggers.charge;

import com.intel.wearable.platform.timeiq.api.triggers.charge.ChargeTriggerType;
import com.intel.wearable.platform.timeiq.triggers.ABaseTriggersPersistentStorage;
import com.intel.wearable.platform.timeiq.triggers.TriggersListenerList;

import java.util.Collection;

/**
 *
 *
 *charge triggers persistent storage.
 */
public class ChargeTriggersPersistentStorage extends
		ABaseTriggersPersistentStorage<ChargeTriggerInner> implements
    IChargeTriggerStorage {

	@Override
	public Class<ChargeTriggerInner> getClassType() {
		// Reports ChargeTriggerInner as the class of the stored entries.
		return ChargeTriggerInner.class;
	}

	@Override
	public Collection<TriggersListenerList<ChargeTriggerInner>> getTriggersWithType(
			ChargeTriggerType chargeTriggerType, int deviceCurrentPercent) {
		return ChargeDataHelper.getTriggersWithType(this, chargeTriggerType, deviceCurrentPercent,m_data);
	}
}
