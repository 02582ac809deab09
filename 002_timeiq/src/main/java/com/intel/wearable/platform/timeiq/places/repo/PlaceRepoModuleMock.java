package com.intel.wearable.platform.timeiq.places.repo;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.dbobjects.places.semantic.SemanticKey;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.dbobjects.places.ManualPlaceSource;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * In-memory mock of the place repository, keyed by semantic key.
 */
public class PlaceRepoModuleMock implements IPlaceRepoModule{
    /**
     * One place per semantic key; protected so subclasses can read or seed the map directly.
     */
    protected Map<SemanticKey, TSOPlace> m_mockedPlaces = new HashMap<>();
    
    /**
     * Replaces any place already mocked under the same key.
     */
    public void mockPlaceIdBySemanticKey(SemanticKey semanticKey, TSOPlace placeId) {
        m_mockedPlaces.put(semanticKey, placeId);
    }
    
    public void clearAllMockPlacedBySemanticTag() {
        m_mockedPlaces.clear();
    }
    
    @Override
    public ResultData<PlaceID> addPlace(TSOPlace place) {
        return null;
    }
    
    @Override
    public ResultData<PlaceID> addPlace(TSOPlace place, SemanticKey semanticKey) {
        return null;
    }
    
    @Override
    public ResultData<PlaceID> addPlace(TSOPlace place, ManualPlaceSource manualPlaceSource) {
        return null;
    }
    
    @Override
    public ResultData<PlaceID> addPlace(TSOPlace place, SemanticKey semanticKey, ManualPlaceSource manualPlaceSource) {
        return null;
    }
    
    @Override
    public Result removePlace(PlaceID placeID) {
        return null;
    }
    
    @Override
    public ResultData<Collection<TSOPlace>> getAllPlaces() {
        return null;
    }
    
    @Override
    public ResultData<TSOPlace> getPlace(PlaceID placeId) {
        return null;
    }
    
    @Override
    public ResultData<PlaceID> getPlaceId(SemanticKey semanticKey) {
        return null;
    }
    
    public ResultData<TSOPlace> getPlace(SemanticKey semanticKey) {
        // A null key skips the lookup. Both a null key and an unmocked key give SUCCESS with a
        // null place, never a failure code.
        TSOPlace place = semanticKey != null ? m_mockedPlaces.get(semanticKey) : null;
        return new ResultData<>(ResultCode.SUCCESS, place);
    }
    
    /**
     * Returns the SemanticPlaceId based on regular placeId.
     *
     * @param placeId The place id.
     * @return The PlaceId
     */
    @Override
    public PlaceID getSemanticPlaceId(PlaceID placeId) {
        if (placeId != null) {
            Collection<TSOPlace> tsoPlaces = m_mockedPlaces.values();
            // The first match wins. HashMap iteration order is unspecified, so if two mocked
            // places share an identifier and source type, which one is returned is not fixed.
            for (TSOPlace place : tsoPlaces)  {
                PlaceID semanticPlaceId = place.getPlaceId();
                // Copies only the identifier and source data type, so a regular id is matched on
                // those two fields rather than on the full stored id.
                PlaceID pid = new PlaceID(semanticPlaceId.getIdentifier(), semanticPlaceId.getSourceDataType());
                if (pid.equals(placeId)) {
                    return semanticPlaceId;
                }
            }
        }
        return null;
    }
    
    /**
     * Gets the semantic key for the place, if exists.
     *
     * @param placeId The place id.
     * @return The semantic key, or null if none exists for the place.
     */
    @Override
    public SemanticKey getSemanticKey(PlaceID placeId) {
        SemanticKey sk = null;
        if (placeId != null) {
            // The semantic key comes from the stored id that matched, not from the id passed in.
            PlaceID spid = getSemanticPlaceId(placeId);
            if (spid != null) {
                sk = spid.getSemanticKey();
            }
        }
        return sk;
    }
    
    /**
     * Returns the place id associated with the SemanticKey.
     *
     * @param semanticKey The semantic key.
     * @return The place ID or null if not found
     */
    @Override
    public PlaceID getPlaceIdInternal(SemanticKey semanticKey){
        // Unlike getPlace(SemanticKey), there is no null guard. A null key returns null unless a
        // place was mocked under null.
        TSOPlace tsoPlace = m_mockedPlaces.get(semanticKey);
        return tsoPlace == null ? null : tsoPlace.getPlaceId();
    }
    
}
