package com.intel.wearable.platform.timeiq.triggers.mot;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.triggers.ABaseTriggersMemoryStorage;
import com.intel.wearable.platform.timeiq.triggers.TriggersListenerList;

import java.util.Collection;

/**
 * Hold the list of scheduled mot triggers that are waiting for the notification.
 * in memory implementation.
 */
public class MotTriggersMemoryStorage extends ABaseTriggersMemoryStorage<MotTriggerInner> implements IMotTriggerStorage {


    @Override
    public Collection<TriggersListenerList<MotTriggerInner>> getTriggersWithTypes(MotType newType, MotType oldType) {
        // Delegates to the shared helper with this storage's list, so the memory and persistent
        // storages match MOT triggers the same way.
        return MotDataHelper.getTriggersWithType(this, newType, oldType, m_data);
    }


}
