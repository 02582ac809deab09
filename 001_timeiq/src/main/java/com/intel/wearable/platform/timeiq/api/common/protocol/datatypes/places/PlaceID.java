/*
 * Identifies a place by a string identifier with its origin, by a semantic key such as home or
 * work, or by both. Strict equality compares all three parts, while semanticlyEquals lets matching
 * semantic keys decide alone. The map methods nest the semantic key as its own map and store the
 * origin by enum name, leaving out null parts.
 */
package com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.api.dbobjects.places.semantic.SemanticKey;

import java.util.HashMap;
import java.util.Map;

public class PlaceID implements IMappable {


    private static final String IDENTIFIER = "identifier";
    private String identifier;

    private static final String SOURCE_DATA_TYPE = "sourceDataType";
    private SourceDataType sourceDataType;

    private static final String SEMANTIC_KEY = "semanticKey";
    private SemanticKey semanticKey;


    /**
     * Leaves every part null for later filling by initObjectFromMap.
     */
    public PlaceID() {

    }

    public PlaceID(String identifier, SourceDataType sourceDataType, SemanticKey semanticKey) {
        this.identifier = identifier;
        this.sourceDataType = sourceDataType;
        this.semanticKey = semanticKey;
    }

    public PlaceID(String identifier, SourceDataType sourceDataType) {
        this(identifier, sourceDataType, null);
    }

    public PlaceID(SemanticKey semanticKey) {
        this(null, null, semanticKey);
    }



    public SourceDataType getSourceDataType() {
        return sourceDataType;
    }

    public String getIdentifier() {
        return identifier;
    }

    public SemanticKey getSemanticKey() {
        return semanticKey;
    }

    @Override
    public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            PlaceID placeID = (PlaceID) o;

            if (identifier != null ? !identifier.equals(placeID.identifier) : placeID.identifier != null) return false;
            // Enum constants are single instances, so reference comparison is enough here and also
            // handles null.
            if (sourceDataType != placeID.sourceDataType) return false;
            return semanticKey != null ? semanticKey.equals(placeID.semanticKey) : placeID.semanticKey == null;

        }

    @Override
    public int hashCode() {
            int result = identifier != null ? identifier.hashCode() : 0;
            // An enum's hashCode is identity-based, so this value can differ between JVM runs and
            // should not be stored.
            result = 31 * result + (sourceDataType != null ? sourceDataType.hashCode() : 0);
            result = 31 * result + (semanticKey != null ? semanticKey.hashCode() : 0);
            return result;
        }

    /**
     * When both sides have a semantic key, only the keys decide: a HOME-keyed place with
     * identifier a and one with identifier b match here but not under equals. If either key is
     * null it falls back to full equality.
     */
    public boolean semanticlyEquals(PlaceID o){
        if (this == o) return true;

        if (semanticKey!= null && o.getSemanticKey()!= null){
            return semanticKey.equals(o.getSemanticKey());
        }

        return this.equals(o);
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        if (map != null) {
            identifier = (String) map.get(IDENTIFIER);
            String sourceDataType = (String) map.get(SOURCE_DATA_TYPE);
            if (sourceDataType != null ){
                this.sourceDataType = SourceDataType.valueOf(sourceDataType);
            }

            Map<String,Object>  semanticKeyMap = (Map<String,Object>) map.get(SEMANTIC_KEY);

            if (semanticKeyMap!= null) {
                semanticKey = new SemanticKey();
                semanticKey.initObjectFromMap(semanticKeyMap);
            }

        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        // Null parts are left out, so a PlaceID with nothing set yields an empty map; capacity 3
        // matches the most keys written.
        Map<String, Object> map = new HashMap<>(3);

        if (sourceDataType != null) {
            map.put(SOURCE_DATA_TYPE, sourceDataType.name());
        }

        if (identifier != null ){
            map.put(IDENTIFIER, identifier);
        }

        if (semanticKey != null ){
            map.put(SEMANTIC_KEY, semanticKey.objectToMap());
        }

        return map;
    }

    @Override
    public String toString() {
            return "PlaceID{" +
                    "semanticKey='" + semanticKey + '\'' +
                    ", identifier=" + identifier +
                    ", sourceDataType=" + sourceDataType +
                    '}';
        }

    private void setIdentifier(String identifier) {
        this.identifier = identifier;
    }


    private void setSourceDataType(SourceDataType sourceDataType) {
        this.sourceDataType = sourceDataType;
    }

    private void setSemanticKey(SemanticKey semanticKey) {
        this.semanticKey = semanticKey;
    }
}
