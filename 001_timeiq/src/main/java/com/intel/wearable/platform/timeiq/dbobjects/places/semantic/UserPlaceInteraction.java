/*
 * Records one user interaction with a detected place: the place id, a centre coordinate, a
 * timestamp and the interaction type, kept as a synced object. objectToMap builds on the
 * superclass map and nests the centre as its own map. initObjectFromMap reverses this, reading the
 * superclass fields first.
 */
package com.intel.wearable.platform.timeiq.dbobjects.places.semantic;

import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;
import com.intel.wearable.platform.timeiq.dbobjects.abstracts.ATSOSyncDbObject;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.Coord;

import java.util.Map;

/**
 * Records that the user interacted with a detected place at a location and a time.
 */
public class UserPlaceInteraction extends ATSOSyncDbObject {
    public static final String PLACE_ID_FIELD = "m_placeId";
    public static final String CENTER_FIELD = "m_center";
    public static final String TIMESTAMP_FIELD = "m_timeStamp";
    public static final String INTERACTION_TYPE_FIELD = "m_interactionType";

    private String m_placeId;
    private Coord m_center;
    private long m_timeStamp;
    private UserPlaceInteractionType m_interactionType;

    public UserPlaceInteraction() {
    }

    public UserPlaceInteraction(String placeId, Coord center, long timeStamp, UserPlaceInteractionType interactionType) {
        m_placeId = placeId;
        m_center = center;
        m_timeStamp = timeStamp;
        m_interactionType = interactionType;
    }

    public Coord getCenter() {
        return m_center;
    }

    //region - ATSOSyncDbObject methods

    @SuppressWarnings("unchecked")
    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        if (map != null) {
            super.initObjectFromMap(map);
            m_placeId = (String) map.get(PLACE_ID_FIELD);
            Map<String, Object> centerMap = (Map<String, Object>) map.get(CENTER_FIELD);
            // Cleared first so that, when this object is re-initialised from a map with no centre,
            // it does not keep a centre from an earlier map.
            m_center = null;
            if (centerMap != null) {
                m_center = new Coord();
                m_center.initObjectFromMap(centerMap);
            }
            // Read with 0 passed as the default value.
            m_timeStamp = getLongValueFromMap(map, TIMESTAMP_FIELD, 0);
            m_interactionType = MapConversionUtils.getEnumOrDefault(map, INTERACTION_TYPE_FIELD, null, UserPlaceInteractionType.class);
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = super.objectToMap();
        map.put(PLACE_ID_FIELD, m_placeId);
        // A null centre or a null type writes no key at all, and the reads in initObjectFromMap
        // turn a missing key back into null, so null survives a round trip.
        if (m_center != null) {
            map.put(CENTER_FIELD, m_center.objectToMap());
        }
        map.put(TIMESTAMP_FIELD, m_timeStamp);
        if (m_interactionType != null) {
            map.put(INTERACTION_TYPE_FIELD, m_interactionType.name());
        }
        return map;
    }

    //endregion
}
