/*
 * Persisted record keyed by a meeting id, which is held in the inherited objectId, that stores a
 * resolved TSOPlace and an isFromBe flag for a calendar meeting. It is saved through objectToMap
 * and restored through initObjectFromMap, which add the keys resolvedLocation and isFromBe to the
 * base object's map.
 */
package com.intel.wearable.platform.timeiq.events;

import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.dbobjects.abstracts.ATSOBaseDBObject;

import java.util.Map;

public class TSOCalendarEventCache  extends ATSOBaseDBObject {


	private TSOPlace resolvedLocation;
	private boolean isFromBe;

	/**
	 * default constructor for serialization
	 */
	public TSOCalendarEventCache(){}

	public TSOCalendarEventCache(String meetingId, TSOPlace resolvedLocation, boolean isFromBe) {
		// The meeting id is kept in objectId, which getMeetingId and setMeetingId also read and
		// write.
		this.objectId = meetingId;
		this.resolvedLocation = resolvedLocation;
		this.isFromBe = isFromBe;
	}

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        super.initObjectFromMap(map);

		// A missing or null entry leaves resolvedLocation as it was; a present one is read into a
		// fresh TSOPlace whose constructor arguments are then overwritten from the nested map.
		Map<String,Object> resolvedLocationMap =  (Map<String, Object>) map.get("resolvedLocation");
		if(resolvedLocationMap!=null) {
			TSOPlace location = new TSOPlace(0.0, 0.0);
			location.initObjectFromMap(resolvedLocationMap);
			this.resolvedLocation = location;
		}
		// Unboxed into a primitive, so the map must contain isFromBe with a non-null value.
		this.isFromBe = (Boolean)map.get("isFromBe");
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> superMap = super.objectToMap();
		// The key is left out when no location is resolved, which initObjectFromMap reads as
		// absent.
		if(resolvedLocation!=null) superMap.put("resolvedLocation", resolvedLocation.objectToMap());
		superMap.put("isFromBe",isFromBe);
        return superMap;
    }


	public String getMeetingId() {
		return this.objectId;
	}

	public void setMeetingId(String meetingId) {
		this.objectId = meetingId;
	}

	public boolean isFromBe() {
		return isFromBe;
	}

	public void setIsFromBe(boolean isFromBe) {
		this.isFromBe = isFromBe;
	}

	public TSOPlace getResolvedLocation() {
		return resolvedLocation;
	}

	public void setResolvedLocation(TSOPlace resolvedLocation) {
		this.resolvedLocation = resolvedLocation;
	}


    @Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("TSOCalendarEventCache{");
		sb.append(super.toString());
		sb.append( "isFromBe=").append(isFromBe);
		sb.append(", resolvedLocation=").append(resolvedLocation);
		sb.append('}');
		return sb.toString();
	}
}
