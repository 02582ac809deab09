package com.intel.wearable.platform.timeiq.triggers.place;

import com.intel.wearable.platform.timeiq.api.triggers.place.PlaceTriggerType;
import com.intel.wearable.platform.timeiq.api.userstate.VisitedPlaces;
import com.intel.wearable.platform.timeiq.triggers.IBaseTriggersStorage;
import com.intel.wearable.platform.timeiq.triggers.TriggersListenerList;

import java.util.ArrayList;
import java.util.Collection;

/**
 *places data helper methods on triggers inner objects
 */
class PlaceDataHelper {

    /**
     * get triggers With the given Place and type
     *
     * @param storage   the storage to get triggers list by listener.
     * @param type      the type of place trigger.
     * @param placeList list of places.
     * @param data      the whole triggers data.
     * @return list of place triggers.
     */
    static Collection<TriggersListenerList<PlaceTriggerInner>> getTriggersWithTypeAndPlace(IBaseTriggersStorage<PlaceTriggerInner> storage,
                                                                                           PlaceTriggerType type, VisitedPlaces placeList,
                                                                                           ArrayList<PlaceTriggerInner> data) {
        ArrayList<PlaceTriggerInner> triggersArrayList = new ArrayList<>();
        // A null place list selects nothing. The empty list is still passed to splitToListeners.
        if (placeList != null) {
            synchronized (data) {
                for (PlaceTriggerInner trigger : data) {
                    // The null check precedes the getters. Places are matched with
                    // semanticContains, not exact id equality. Inactive triggers are skipped.
                    if (trigger != null && trigger.getPlaceTriggerType().equals(type) &&
                            placeList.semanticContains(trigger.getPlaceId()) && trigger.isActive()) {
                        triggersArrayList.add(trigger);
                    }
                }
            }
        }
        // The listener split happens outside the data lock.
        Collection<TriggersListenerList<PlaceTriggerInner>> splitTriggers = storage.splitToListeners(triggersArrayList);
        return splitTriggers;
    }
}
