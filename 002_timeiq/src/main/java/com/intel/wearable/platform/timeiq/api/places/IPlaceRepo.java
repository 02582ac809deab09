/*
 * Declares storage for places, keyed by PlaceID, with add, remove, single and bulk lookup, and a
 * path that maps a SemanticKey to a PlaceID.
 */
package com.intel.wearable.platform.timeiq.api.places;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.dbobjects.places.semantic.SemanticKey;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;

import java.util.Collection;

public interface IPlaceRepo {

    ResultData<PlaceID> addPlace(TSOPlace tsoPlace);

    /**
     * Overload that stores the place together with a SemanticKey, the same key type getPlaceId
     * accepts.
     */
    ResultData<PlaceID> addPlace(TSOPlace place, SemanticKey semanticKey);

    ResultData<Collection<TSOPlace>> getAllPlaces();

    Result removePlace(PlaceID placeID);

    ResultData<TSOPlace> getPlace(PlaceID placeID);

    ResultData<PlaceID> getPlaceId(SemanticKey semanticKey);
}
