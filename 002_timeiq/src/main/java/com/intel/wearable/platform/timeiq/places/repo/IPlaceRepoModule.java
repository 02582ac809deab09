/*
 * Declares the module-side operations of the place repository: adding places with or without a
 * semantic key or manual source, looking them up, listing them and removing them. PlaceRepo
 * forwards its public calls to the first six of these, while the manual-source overloads and the
 * three methods returning bare values lie outside what PlaceRepo exposes.
 */
package com.intel.wearable.platform.timeiq.places.repo;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.dbobjects.places.semantic.SemanticKey;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.dbobjects.places.ManualPlaceSource;

import java.util.Collection;

/**
 * place repository API for module usage
 */

public interface IPlaceRepoModule {
   	ResultData<PlaceID> addPlace(TSOPlace place);
    ResultData<PlaceID> addPlace(TSOPlace place, SemanticKey semanticKey);
    ResultData<Collection<TSOPlace>> getAllPlaces();
    Result removePlace(PlaceID placeId);
    ResultData<TSOPlace> getPlace(PlaceID placeId);
    ResultData<PlaceID> getPlaceId(SemanticKey semanticKey);
    ResultData<PlaceID> addPlace(TSOPlace place, ManualPlaceSource manualPlaceSource);
    ResultData<PlaceID> addPlace(TSOPlace place, SemanticKey semanticKey, ManualPlaceSource manualPlaceSource);
    /**
     * These three return the PlaceID or SemanticKey directly rather than wrapped in a result, so
     * callers get no status alongside the value.
     */
    PlaceID getSemanticPlaceId(PlaceID place);
    SemanticKey getSemanticKey(PlaceID placeId);
    PlaceID getPlaceIdInternal(SemanticKey semanticKey);
}
