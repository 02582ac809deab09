package com.intel.wearable.platform.timeiq.triggers.mot;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.triggers.mot.MotTransition;
import com.intel.wearable.platform.timeiq.triggers.IBaseTriggersStorage;
import com.intel.wearable.platform.timeiq.triggers.TriggersListenerList;

import java.util.ArrayList;
import java.util.Collection;

/**
 * mot data helper methods on triggers inner objects.
 */
class MotDataHelper {

    /**
     * @param storage the storage to be used for retrieving triggers by listener.
     * @param newType the type of new state.
     * @param oldType the type of old state.
     * @param data    the whole triggers data.
     * @return get triggers with the given types.
     */
    static Collection<TriggersListenerList<MotTriggerInner>> getTriggersWithType(IBaseTriggersStorage storage, MotType newType,
                                                                        MotType oldType, ArrayList<MotTriggerInner> data) {
        ArrayList<MotTriggerInner> triggersArrayList = new ArrayList<>();
        // Iteration holds the list's monitor, so writers that also lock it cannot change it
        // mid-loop. The listener split runs after the lock is released.
        synchronized (data) {
            for (MotTriggerInner trigger : data) {
                if (trigger != null && trigger.isActive()) {
                    MotType iterMot = trigger.getMotType();
                    MotTransition iterTransition = trigger.getMotTransition();
                    // START and DURING triggers match the type being entered, and every other
                    // transition matches the type being left. For a change from A to B, B
                    // START/DURING triggers and A non-START/DURING triggers are selected.
                    boolean iterTransitionTypeStartOrDuring = iterTransition.equals(MotTransition.START)
                            || iterTransition.equals(MotTransition.DURING);
                    // A null new or old type matches nothing on that side, because equals(null) is
                    // false.
                    if ((iterMot.equals(newType) && iterTransitionTypeStartOrDuring) ||
                            (iterMot.equals(oldType) && !iterTransitionTypeStartOrDuring)) {
                        triggersArrayList.add(trigger);
                    }
                }
            }
        }
        Collection<TriggersListenerList<MotTriggerInner>> splitTriggers = storage.splitToListeners(triggersArrayList);
        return splitTriggers;
    }


}
