/*
 * Models a place as a name (held in SemanticData), geographic data, an address string, a PlaceID
 * and a ManualPlaceSource, and maps the whole place to and from a nested map. The convenience
 * constructors funnel into the five-argument one, and the coordinate constructors build a
 * GeographicData that holds only a center. objectToMap nests each non-null part's own map under a
 * constant key and stores the enum as its name. initObjectFromMap rebuilds each part present in
 * the map and accepts the place id under either of two keys.
 */
package com.intel.wearable.platform.timeiq.api.places.datatypes;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.api.dbobjects.places.semantic.SemanticKey;
import com.intel.wearable.platform.timeiq.dbobjects.places.ManualPlaceSource;

import java.util.HashMap;
import java.util.Map;

/**
 * Class represents place, contains :
 * <p/>
 * 1. Generic information about place
 * 2. Place's semantic information
 * 3. Place's address information
 * 4. Its place id ( holds place semantic hash keys )
 */
public class TSOPlace implements IMappable {

    private static final String SEMANTIC_DATA_FIELD = "m_semanticData";
    private SemanticData m_semanticData;

    private static final String GEO_DATA_FIELD = "m_geoData";
    private GeographicData m_geoData;

    private static final String ADDRESS_DATA_FIELD = "m_addressData";
    private String m_addressData;

    /**
     * The old key is only read, never written, so any place that is loaded and saved again
     * migrates to PLACE_ID_FIELD.
     */
    private static final String PLACE_ID_FIELD_OLD = "m_semanticPlaceId";
    private static final String PLACE_ID_FIELD = "m_placeId";
    private PlaceID m_placeId;

    private static final String PLACE_MANUAL_PLACE_SOURCE_FIELD = "m_manualPlaceSource";
    private ManualPlaceSource m_manualPlaceSource;

    public TSOPlace(){

    }

    public TSOPlace(double latitude, double longitude){
        // Name and address stay null, but geo data is still created around the given coordinate.
        this(null, null, new TSOCoordinate(latitude, longitude));
    }

    public TSOPlace(double latitude, double longitude, String name, String address){
        this(name, address, new TSOCoordinate(latitude, longitude));
    }

    public TSOPlace(String name, String addressData, TSOCoordinate coord) {
        this(name, new GeographicData(coord), addressData, null, null);
    }

    /**
     * The name is always wrapped, even when null, so any constructor other than the no-arg one
     * leaves m_semanticData non-null; the no-arg one leaves every field null until
     * initObjectFromMap runs.
     */
    public TSOPlace(String name, GeographicData geoData, String addressData, PlaceID placeId , ManualPlaceSource manualPlaceSource){
        m_semanticData=new SemanticData(name);
        m_geoData = geoData;
        m_addressData = addressData;
        m_placeId = placeId;
        m_manualPlaceSource = manualPlaceSource;
    }

    public final GeographicData getGeoData() {
        return m_geoData;
    }

    public final String getAddressData() {
        return m_addressData;
    }

    public final PlaceID getPlaceId() {
        return m_placeId;
    }

    /**
     * Returns null when there is no place id, instead of throwing.
     */
    public final SemanticKey getSemanticKey() {
        return m_placeId == null ? null : m_placeId.getSemanticKey();
    }

    /**
     * Reads through to the geo data center. It is null when there is no geo data or when the geo
     * data has no center.
     */
    public TSOCoordinate getCoordinate() {
        if (m_geoData != null) {
            return m_geoData.getCenter();
        }

        return null;
    }

    public String getName() {
        if (m_semanticData != null) {
            return m_semanticData.getName();
        }

        return null;
    }

    public String getAddress() {
        return m_addressData;
    }

    public ManualPlaceSource getManualPlaceSource() {
        return m_manualPlaceSource;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TSOPlace tsoPlace = (TSOPlace) o;

        if (m_semanticData != null ? !m_semanticData.equals(tsoPlace.m_semanticData) : tsoPlace.m_semanticData != null) return false;
        if (m_geoData != null ? !m_geoData.equals(tsoPlace.m_geoData) : tsoPlace.m_geoData != null) return false;
        if (m_addressData != null ? !m_addressData.equals(tsoPlace.m_addressData) : tsoPlace.m_addressData != null)
            return false;
        if (m_placeId != null ? !m_placeId.equals(tsoPlace.m_placeId) : tsoPlace.m_placeId != null) return false;
        // The enum is compared by identity, which handles null on either side.
        return m_manualPlaceSource == tsoPlace.m_manualPlaceSource;

    }

    @Override
    public int hashCode() {
        int result = m_semanticData != null ? m_semanticData.hashCode() : 0;
        result = 31 * result + (m_geoData != null ? m_geoData.hashCode() : 0);
        result = 31 * result + (m_addressData != null ? m_addressData.hashCode() : 0);
        result = 31 * result + (m_placeId != null ? m_placeId.hashCode() : 0);
        result = 31 * result + (m_manualPlaceSource != null ? m_manualPlaceSource.hashCode() : 0);

        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("TSOPlace{");
        sb.append("m_addressData='").append(m_addressData).append('\'');
        sb.append(", m_semanticData=").append(m_semanticData);
        sb.append(", m_geoData=").append(m_geoData);
        sb.append(", m_placeId=").append(m_placeId);
        sb.append(", m_manualPlaceSource=").append(m_manualPlaceSource);
        sb.append('}');

        return sb.toString();
    }

    @Override
    public void initObjectFromMap(Map<String, Object> objMap) {
        // A present key with a null value is safe here, because SemanticData tolerates a null map.
        // The same case under GEO_DATA_FIELD reaches GeographicData.initObjectFromMap, which calls
        // containsKey on the null map and throws NullPointerException.
        if (objMap.containsKey(SEMANTIC_DATA_FIELD)) {
            m_semanticData = new SemanticData();
            m_semanticData.initObjectFromMap((Map<String, Object>) objMap.get(SEMANTIC_DATA_FIELD));
        }

        if (objMap.containsKey(GEO_DATA_FIELD)) {
            m_geoData = new GeographicData();
            m_geoData.initObjectFromMap((Map<String, Object>) objMap.get(GEO_DATA_FIELD));
        }

        if (objMap.containsKey(ADDRESS_DATA_FIELD)) {
            m_addressData = (String) objMap.get(ADDRESS_DATA_FIELD);
        }

        // maps written under the legacy key are still accepted
        Map<String,Object> placeIdMap = (Map<String,Object>)objMap.get(PLACE_ID_FIELD);
        // The new key wins when both are present. For example, a map holding both m_placeId and
        // m_semanticPlaceId loads only from m_placeId. A null value under the new key also falls
        // back to the old key.
        if (placeIdMap == null){
            placeIdMap = (Map<String,Object>)objMap.get(PLACE_ID_FIELD_OLD);
        }

        if (placeIdMap != null){
            m_placeId = new PlaceID();
            m_placeId.initObjectFromMap(placeIdMap);
        }

        if (objMap.containsKey(PLACE_MANUAL_PLACE_SOURCE_FIELD)) {
            // valueOf throws IllegalArgumentException for a name that no constant matches, and
            // NullPointerException when the stored value is null.
            m_manualPlaceSource = ManualPlaceSource.valueOf((String) objMap.get(PLACE_MANUAL_PLACE_SOURCE_FIELD));
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> objMap = new HashMap<String, Object>();

        if (m_semanticData != null) {
            objMap.put(SEMANTIC_DATA_FIELD, m_semanticData.objectToMap());
        }

        if (m_geoData != null) {
            objMap.put(GEO_DATA_FIELD, m_geoData.objectToMap());
        }

        if (m_addressData != null) {
            objMap.put(ADDRESS_DATA_FIELD, m_addressData);
        }

        if (m_placeId != null) {
            // The place id is always written under the new key, never under PLACE_ID_FIELD_OLD.
            objMap.put(PLACE_ID_FIELD, m_placeId.objectToMap());
        }

        if (m_manualPlaceSource != null) {
            // The enum is stored by name and read back with valueOf, so renaming a
            // ManualPlaceSource constant breaks loading of maps written before the rename.
            objMap.put(PLACE_MANUAL_PLACE_SOURCE_FIELD, m_manualPlaceSource.name());
        }

        return objMap;
    }
}
