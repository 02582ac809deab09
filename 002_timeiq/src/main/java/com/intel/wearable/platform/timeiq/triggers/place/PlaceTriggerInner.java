/*
 * Holds a place trigger's PlaceID and PlaceTriggerType on top of the base trigger fields, which
 * the place storages filter on when visits change. An instance is built either from a public
 * PlaceTrigger, or empty through the no-arg constructor and then filled by initObjectFromMap.
 * objectToMap stores the type as its enum name and the place ID as a nested map produced by
 * PlaceID itself, and initObjectFromMap reverses both. createTrigger rebuilds the public
 * PlaceTrigger from these fields through its builder.
 */
package com.intel.wearable.platform.timeiq.triggers.place;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;
import com.intel.wearable.platform.timeiq.api.triggers.TriggerBuildException;
import com.intel.wearable.platform.timeiq.api.triggers.place.PlaceTrigger;
import com.intel.wearable.platform.timeiq.api.triggers.place.PlaceTriggerType;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.triggers.BaseTriggerInner;

import java.util.Map;

/**
 * holds the all parameters of scheduled place trigger.
 */
public class PlaceTriggerInner extends BaseTriggerInner {

    private PlaceID m_placeId;
    /**
     * Key for the nested place-ID map in the serialized form; initObjectFromMap and objectToMap
     * must agree on it.
     */
    private static final String PLACE_ID_FIELD = "m_placeId";
    private PlaceTriggerType m_placeType;
    private static final String PLACE_TYPE_FIELD = "m_placeType";

    /**
     * Leaves the place ID and type null until initObjectFromMap sets them.
     */
    public PlaceTriggerInner() {
    }

    public PlaceTriggerInner(PlaceTrigger placeTrigger) {
        // Resolves the time utility through the ClassFactory container and then delegates to the
        // two-argument constructor.
        this(placeTrigger, ClassFactory.getInstance().resolve(ITSOTimeUtil.class));
    }

    /**
     * cTor
     *
     * @param placeTrigger the place trigger.
     * @param tsoTimeUtils the time-utils to use
     */
    public PlaceTriggerInner(PlaceTrigger placeTrigger, ITSOTimeUtil tsoTimeUtils) {
        super(placeTrigger, tsoTimeUtils);
        m_placeType = placeTrigger.getPlaceTriggerType();
        m_placeId = placeTrigger.getPlaceId();
    }


    public PlaceTriggerType getPlaceTriggerType() {
        return m_placeType;
    }


    public PlaceID getPlaceId() {
        return m_placeId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        PlaceTriggerInner that = (PlaceTriggerInner) o;

        // PlaceID is compared with equals, and a null ID matches only another null ID; the type
        // enum is compared by identity.
        if (m_placeId != null ? !m_placeId.equals(that.m_placeId) : that.m_placeId != null) return false;
        return m_placeType == that.m_placeType;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Uses the same fields as equals, with null mapped to 0, so objects that are equal also
        // hash alike.
        result = 31 * result + (m_placeId != null ? m_placeId.hashCode() : 0);
        result = 31 * result + (m_placeType != null ? m_placeType.hashCode() : 0);
        return result;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> stringObjectMap) {
        // A null map leaves both the base and the place fields untouched.
        if (stringObjectMap != null) {
            super.initObjectFromMap(stringObjectMap);
            m_placeType = PlaceTriggerType.valueOf((String) stringObjectMap.get(PLACE_TYPE_FIELD));
            // The place ID is a nested map rather than a string; if the key is absent, m_placeId
            // keeps its current value, which is null for a freshly built object.
            Map<String, Object> placeIdObjMap = (Map<String, Object>) stringObjectMap.get(PLACE_ID_FIELD);
            if (placeIdObjMap != null) {
                // A fresh PlaceID is filled from the nested map through its own initObjectFromMap.
                m_placeId = new PlaceID();
                m_placeId.initObjectFromMap(placeIdObjMap);
            }
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> objectMap = super.objectToMap();
        if (m_placeId != null) {
            // The nested map comes from PlaceID.objectToMap, which is what initObjectFromMap feeds
            // back into a new PlaceID.
            Map<String, Object> placeIdObjectMap = m_placeId.objectToMap();
            objectMap.put(PLACE_ID_FIELD, placeIdObjectMap);
        }
        if (m_placeType != null) {
            objectMap.put(PLACE_TYPE_FIELD, m_placeType.toString());
        }
        return objectMap;
    }

    @Override
    public ITrigger createTrigger() {
        PlaceTrigger.PlaceTriggerBuilder placeTriggerBuilder = new PlaceTrigger.PlaceTriggerBuilder(getPlaceTriggerType(), getPlaceId());
        // Copies the base trigger data onto the builder before build.
        setBaseData(placeTriggerBuilder);
        PlaceTrigger placeTrigger = null;
        try {
            placeTrigger = placeTriggerBuilder.build();
        } catch (TriggerBuildException e) {
            // A build failure is only printed, so the method then returns null.
            e.printStackTrace();
        }
        return placeTrigger;
    }


}
