/*
 * A place that adds a semantic key, a description with a normalized variant, and a PlaceID.
 * ManualPlace builds that PlaceID from its own id and semantic key.
 */
package com.intel.wearable.platform.timeiq.dbobjects.interfaces;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.dbobjects.places.semantic.SemanticKey;

public interface ITSOSemanticPlace extends ITSOPlace {

    SemanticKey getSemanticKey();

    String getPlaceDescription();

    String getNormalizedPlaceDescription();

    PlaceID getPlaceID();
}
