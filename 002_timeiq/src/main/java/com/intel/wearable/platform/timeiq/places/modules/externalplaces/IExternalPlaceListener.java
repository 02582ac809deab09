/*
 * Callback that ExternalPlacesModule invokes with each newly added place.
 */
package com.intel.wearable.platform.timeiq.places.modules.externalplaces;

import com.intel.wearable.platform.timeiq.dbobjects.places.ManualPlace;

public interface IExternalPlaceListener {
    void onNewExternalPlace(ManualPlace externalPlace);
}
