package com.intel.wearable.platform.timeiq.triggers.place;

import com.intel.wearable.platform.timeiq.api.triggers.place.PlaceTriggerType;
import com.intel.wearable.platform.timeiq.api.userstate.VisitedPlaces;
import com.intel.wearable.platform.timeiq.triggers.IBaseTriggersStorage;
import com.intel.wearable.platform.timeiq.triggers.TriggersListenerList;

import java.util.Collection;

/**
 * Base infrastructure interface for places triggers storage component.
 * The object should host a data structure that will hold the stored items.
 * The implementation should be according to the hosted storage structure,
 * persistent:  read/write to a persistent layer
 * in-memory:  read/write to collection in-memory(volatile)
 */
public interface IPlacesTriggersStorage extends IBaseTriggersStorage<PlaceTriggerInner> {

    /**
     * get triggers With the given Place and type
     *
     * @param type      the type of place trigger.
     * @param placeList list of places.
     * @return list of place triggers.
     */
    Collection<TriggersListenerList<PlaceTriggerInner>> getTriggersWithTypeAndPlace(PlaceTriggerType type,
                                                                                           VisitedPlaces placeList);
}
