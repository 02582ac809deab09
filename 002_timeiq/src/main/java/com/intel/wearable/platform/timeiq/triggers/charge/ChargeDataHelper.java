/*
 * Filters charge triggers against a battery reading. getTriggersWithType walks a storage's trigger
 * list and keeps each active trigger whose type matches and whose percent threshold fits the
 * current level, then hands the matches back to the storage to group by listener. The two percent
 * tests are shared with the manager, which also uses them to compare a new level against the
 * previous one.
 */
package com.intel.wearable.platform.timeiq.triggers.charge;

import com.intel.wearable.platform.timeiq.api.triggers.charge.ChargeTriggerType;
import com.intel.wearable.platform.timeiq.triggers.IBaseTriggersStorage;
import com.intel.wearable.platform.timeiq.triggers.TriggersListenerList;

import java.util.ArrayList;
import java.util.Collection;

/**
 *
 *
 * charge helper class.
 */
class ChargeDataHelper {

    /**
     * Matches are copied while holding the list's monitor, so concurrent edits to m_data cannot
     * interleave with the walk; grouping happens after the lock is released, and an empty match
     * list is still passed to splitToListeners.
     */
    static Collection<TriggersListenerList<ChargeTriggerInner>> getTriggersWithType(IBaseTriggersStorage storage, ChargeTriggerType chargeTriggerType, int deviceCurrentPercent, ArrayList<ChargeTriggerInner> m_data) {
        final ArrayList<ChargeTriggerInner> triggersArrayList = new ArrayList<ChargeTriggerInner>();
        synchronized (m_data) {
            for (ChargeTriggerInner trigger : m_data) {
                boolean shouldAdd = isTriggerMatchTypeAndPercent(trigger, chargeTriggerType, deviceCurrentPercent);
                if (shouldAdd) {
                    triggersArrayList.add(trigger);
                }
            }
        }

        final Collection<TriggersListenerList<ChargeTriggerInner>> splitTriggers = storage.splitToListeners(triggersArrayList);
        return splitTriggers;
    }

    /**
     * Returns false for a null type or trigger, a type mismatch or an inactive trigger. For
     * example, a BATTERY_LOW trigger at 20 matches readings 0 through 20, while CHARGING and
     * NOT_CHARGING match whatever percent is passed.
     */
    static boolean isTriggerMatchTypeAndPercent(ChargeTriggerInner chargeTrigger, ChargeTriggerType chargeTriggerType, int deviceCurrentPercent) {
        boolean match = false;
        if (chargeTriggerType != null && chargeTrigger != null && chargeTriggerType.equals(chargeTrigger.getChargeTriggerType()) && chargeTrigger.isActive()) {
            switch (chargeTriggerType) {
                case BATTERY_LOW:
                    match = isBatteryPercentLow(deviceCurrentPercent, chargeTrigger.getPercent());
                    break;
                case BATTERY_OK:
                    match = isBatteryPercentOk(deviceCurrentPercent, chargeTrigger.getPercent());
                    break;
                case CHARGING:
                    match = true;
                    break;
                case NOT_CHARGING:
                    match = true;
                    break;
            }
        }
        return match;
    }

    /**
     * Equality counts as low, so 20 against 20 is true; the ok test is also inclusive, so one
     * level can satisfy both.
     */
    static boolean isBatteryPercentLow(int deviceCurrentPercent, int percentToCompare) {
        return deviceCurrentPercent <= percentToCompare;
    }

    static boolean isBatteryPercentOk(int deviceCurrentPercent, int percentToCompare) {
        return deviceCurrentPercent >= percentToCompare;
    }
}
