/*
 * A semantic place created by hand, recording which ManualPlaceSource it came from on top of the
 * parent's semantic place fields. The source is stored in the map under its enum name and defaults
 * to USER for the no-arg constructor and for maps without the key. Equality and hashing extend the
 * parent's with the source. getPlaceID builds a new PlaceID on each call from the object id,
 * USER_DEFINED and the semantic key.
 */
package com.intel.wearable.platform.timeiq.dbobjects.places;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SourceDataType;
import com.intel.wearable.platform.timeiq.api.dbobjects.places.semantic.SemanticKey;
import com.intel.wearable.platform.timeiq.dbobjects.abstracts.ATSOSemanticPlace;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.Coord;

import java.util.Map;

public class ManualPlace extends ATSOSemanticPlace {

    private static final String MANUAL_PLACE_SOURCE_FIELD = "manualPlaceSource";

	/**
	 * Can become null through a constructor or the setter. objectToMap then omits the key, and a
	 * later load of that map gives USER, so null does not survive a round trip.
	 */
	private ManualPlaceSource manualPlaceSource;

	public ManualPlace() {
		super();
        this.manualPlaceSource = ManualPlaceSource.USER;
	}

    public ManualPlace(ManualPlace other) {
        // Relies on the parent copy constructor for every inherited field and copies only the
        // source itself.
        super(other);
        this.manualPlaceSource = other.manualPlaceSource;
    }

    public ManualPlace(String userId, Coord center, String address, String placeDescription,
                       SemanticKey semanticKey,
                       ManualPlaceSource manualPlaceSource) {
        super(userId, center, address, placeDescription, semanticKey);
        this.manualPlaceSource = manualPlaceSource;
    }

    public ManualPlace(String id, String userId, Coord center, String address, String placeDescription,
                       SemanticKey semanticKey,
                       ManualPlaceSource manualPlaceSource) {
        super(id, userId, center, address, placeDescription, semanticKey);
        this.manualPlaceSource = manualPlaceSource;
    }

    public ManualPlace(String id, String userId, long modificationTimeInMillis, Coord center, String address, String placeDescription, SemanticKey semanticKey,
            ManualPlaceSource manualPlaceSource) {
		super(id, userId, modificationTimeInMillis, center, address, placeDescription, semanticKey);
        this.manualPlaceSource = manualPlaceSource;
	}

	@Override
	public String toString() {
		return "ManualPlace [id=" + objectId + ", placeDescription=" + placeDescription + ", center=" + center + ", address=" + address + ", semanticKey=" + semanticKey + ", manualPlaceSource="
				+ manualPlaceSource + "]";
	}

	/**
	 * @param manualPlaceSource
	 *            the manualPlaceSource to set
	 */
	public void setManualPlaceSource(ManualPlaceSource manualPlaceSource) {
		this.manualPlaceSource = manualPlaceSource;
	}

	/**
	 * @return the manualPlaceSource
	 */
	public ManualPlaceSource getManualPlaceSource() {
		return manualPlaceSource;
	}

	@Override
	public void initObjectFromMap(Map<String, Object> map) {
		if (map != null) {
			// init parent
			super.initObjectFromMap(map);
			// When the key is present, its value must be a String that names a constant exactly.
			// For example, "CALENDAR" loads, while "calendar" or "WEB" makes valueOf throw
			// IllegalArgumentException, and a null value throws NullPointerException. A map
			// without the key falls back to USER.
			if (map.containsKey(MANUAL_PLACE_SOURCE_FIELD)) {
				this.manualPlaceSource = ManualPlaceSource.valueOf((String) map.get(MANUAL_PLACE_SOURCE_FIELD));
			} else {
				// old schema
				this.manualPlaceSource = ManualPlaceSource.USER;
			}
		}
	}

	@Override
	public Map<String, Object> objectToMap() {
		Map<String, Object> retMap = super.objectToMap();
		// Skipping null keeps valueOf from failing on load, at the cost of reading back USER
		// instead of null.
		if (manualPlaceSource != null) {
			retMap.put(MANUAL_PLACE_SOURCE_FIELD, manualPlaceSource.name());
		}
		return retMap;
	}

	@Override
	public boolean equals(Object o) {
        if (this == o) return true;
        // Null and the exact class are checked before super.equals, so the parent only ever sees
        // another ManualPlace.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        ManualPlace that = (ManualPlace) o;

        // Enum constants are singletons, so == compares the source correctly and also treats two
        // null sources as equal.
        return manualPlaceSource == that.manualPlaceSource;
	}

	@Override
	public int hashCode() {
        int result = super.hashCode();
		result = 31 * result + (manualPlaceSource != null ? manualPlaceSource.hashCode() : 0);
		return result;
	}

    @Override
    public PlaceID getPlaceID() {
        // Always tags the id as USER_DEFINED, whatever the source: a CALENDAR or RECENT place gets
        // the same type as a USER one.
        return new PlaceID(getObjectId(),SourceDataType.USER_DEFINED, semanticKey);
    }


}
