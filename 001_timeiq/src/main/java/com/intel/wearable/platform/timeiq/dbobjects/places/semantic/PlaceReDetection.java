/*
 * Stores which detected place should be looked for again, and with which semantic tag, as a synced
 * object. Its map form adds two keys to the fields of ATSOSyncDbObject.
 */
package com.intel.wearable.platform.timeiq.dbobjects.places.semantic;

import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;
import com.intel.wearable.platform.timeiq.dbobjects.abstracts.ATSOSyncDbObject;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.SemanticTag;

import java.util.Map;

/**
 * Marks a detected place as a candidate to be detected again with a semantic tag.
 */
public class PlaceReDetection extends ATSOSyncDbObject {
    public static final String PLACE_ID_FIELD = "m_placeId";
    public static final String SEMANTIC_TAG_FIELD = "m_semanticTag";

    private String m_placeId;
    private SemanticTag m_semanticTag;

    public PlaceReDetection() {
    }

    public PlaceReDetection(String placeId, SemanticTag semanticTag) {
        m_placeId = placeId;
        m_semanticTag = semanticTag;
    }

    public String getPlaceid() {
        return m_placeId;
    }

    public SemanticTag getSemantictag() {
        return m_semanticTag;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        if (map != null) {
            // The superclass fields are read from the same map first, because objectToMap builds
            // on the superclass map and that map carries their keys too.
            super.initObjectFromMap(map);
            m_placeId = (String) map.get(PLACE_ID_FIELD);
            // The tag is read by constant name with null passed as the default, matching
            // objectToMap, which writes no tag key when the tag is null.
            m_semanticTag = MapConversionUtils.getEnumOrDefault(map, SEMANTIC_TAG_FIELD, null, SemanticTag.class);
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = super.objectToMap();
        map.put(PLACE_ID_FIELD, m_placeId);
        if (m_semanticTag != null) {
            map.put(SEMANTIC_TAG_FIELD, m_semanticTag.name());
        }
        return map;
    }
}
