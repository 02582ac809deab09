/*
 * Keeps place triggers in the in-memory base storage and answers type-and-place queries through
 * PlaceDataHelper, which filters its m_data list under a lock on that list.
 */
package com.intel.wearable.platform.timeiq.triggers.place;

import com.intel.wearable.platform.timeiq.api.triggers.place.PlaceTriggerType;
import com.intel.wearable.platform.timeiq.api.userstate.VisitedPlaces;
import com.intel.wearable.platform.timeiq.triggers.ABaseTriggersMemoryStorage;
import com.intel.wearable.platform.timeiq.triggers.TriggersListenerList;

import java.util.Collection;

/**
 * Hold the list of scheduled places triggers that are waiting for the notification.
 * in memory implementation.
 */
public class PlacesTriggersMemoryStorage extends ABaseTriggersMemoryStorage<PlaceTriggerInner> implements IPlacesTriggersStorage {


    @Override
    public Collection<TriggersListenerList<PlaceTriggerInner>> getTriggersWithTypeAndPlace(PlaceTriggerType type, VisitedPlaces placeList) {
        // Passing this lets the helper group the matches by listener through this storage's
        // splitToListeners.
        return PlaceDataHelper.getTriggersWithTypeAndPlace(this,type, placeList, m_data);
    }
}
