/*
 * Persistent storage for place triggers that keeps its list in the inherited m_data and hands the
 * type-and-place lookup to PlaceDataHelper, passing itself along with that list.
 */
package com.intel.wearable.platform.timeiq.triggers.place;

import com.intel.wearable.platform.timeiq.api.triggers.place.PlaceTriggerType;
import com.intel.wearable.platform.timeiq.api.userstate.VisitedPlaces;
import com.intel.wearable.platform.timeiq.triggers.ABaseTriggersPersistentStorage;
import com.intel.wearable.platform.timeiq.triggers.TriggersListenerList;

import java.util.Collection;

public class PlacesTriggersPersistentStorage extends ABaseTriggersPersistentStorage<PlaceTriggerInner>
										implements IPlacesTriggersStorage {

	@Override
	public Collection<TriggersListenerList<PlaceTriggerInner>> getTriggersWithTypeAndPlace(PlaceTriggerType type, VisitedPlaces placeList) {
		return PlaceDataHelper.getTriggersWithTypeAndPlace(this, type,placeList, m_data);
	}

	@Override
	public Class<PlaceTriggerInner> getClassType() {
		// Gives the generic persistent base the concrete element class, which its erased type
		// parameter cannot supply at run time.
		return PlaceTriggerInner.class;
	}

}
