package com.intel.wearable.platform.timeiq.triggers.mot;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.triggers.ABaseTriggersPersistentStorage;
import com.intel.wearable.platform.timeiq.triggers.TriggersListenerList;

import java.util.Collection;

/**
 * Hold the list of scheduled mot triggers that are waiting for the notification.
 * in persistent layer implementation.
 */
public class MotTriggersPersistentStorage extends ABaseTriggersPersistentStorage<MotTriggerInner> implements IMotTriggerStorage {

    @Override
    public Class<MotTriggerInner> getClassType() {
        // Tells the base storage which class its stored entries are.
        return MotTriggerInner.class;
    }

    @Override
    public Collection<TriggersListenerList<MotTriggerInner>> getTriggersWithTypes(MotType newType, MotType oldType) {
        // Uses the same helper as the memory storage, passing this storage's list, so both select
        // and split triggers identically.
        return MotDataHelper.getTriggersWithType(this, newType, oldType, m_data);
    }

}
