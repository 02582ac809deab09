/*
 * Stores, under a parent event's id, the ids of that event's recurring instances. The parent id
 * lives in the inherited objectId. The id list is written to and read from the persistence map
 * under the key "recurrentIds".
 */
package com.intel.wearable.platform.timeiq.events;

import com.intel.wearable.platform.timeiq.dbobjects.abstracts.ATSOBaseDBObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Persisted ids of the recurrent instances of a parent event
 */
public class RecurrencePersistenceData extends ATSOBaseDBObject {

	private List<String> recurrentIds;

    /**
     * Leaves the list null. Call initObjectFromMap or setRecurrentIds before isEmpty, size,
     * removeInstance or objectToMap.
     */
    public RecurrencePersistenceData(){}

    /**
     * Keeps the caller's list itself, so removeInstance also changes that list.
     */
    public RecurrencePersistenceData(String parentId , List<String> recurrentIds) {
        this.objectId = parentId;
        this.recurrentIds = recurrentIds;
	}

    public String getParentId() {
        return objectId;
    }
    public void setParentId(String parentId) {
        this.objectId = parentId;
    }

    public List<String> getRecurrentIds() {
        return recurrentIds ;
    }

    public void setRecurrentIds(List<String> recurrentIds) {
        this.recurrentIds = recurrentIds;
    }

    public boolean isEmpty() {
		return recurrentIds.isEmpty();
	}

	public int size() {
		return recurrentIds.size();
	}

	/**
	 * Removes the first matching id only. An unknown id leaves the list unchanged.
	 */
	public void removeInstance(String eventId) {
        recurrentIds.remove(eventId);
	}

    @Override
    public Map<String, Object> objectToMap() {

        final Map<String,Object> map = super.objectToMap();

        // Copies into a new list so the stored map does not share the live list.
        List<String> lst = new ArrayList<>();
        for(String recurrentId : recurrentIds) {
            lst.add(recurrentId);
        }

        map.put("recurrentIds",lst);

        return map;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {

        super.initObjectFromMap(map);

        // Always starts a fresh list, so a missing key yields an empty list rather than null.
        recurrentIds = new ArrayList<>();
        List<String> recurrentIdsLst = (List<String>) map.get("recurrentIds");

        if(recurrentIdsLst != null) {
            for(Object currMap : recurrentIdsLst) {
                // Each element is cast to String, so a non-string entry throws ClassCastException.
                recurrentIds.add((String)currMap);
            }
        }

    }
}
