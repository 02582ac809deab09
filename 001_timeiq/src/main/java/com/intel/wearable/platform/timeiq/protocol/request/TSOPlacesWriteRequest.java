/*
 * Carries a user id and a list of SyncObject entries to be written, converting both to and from a
 * String-keyed map. Each SyncObject is serialized by its own objectToMap and rebuilt by a fresh
 * SyncObject's initObjectFromMap, so this class only handles the list wrapping and the user id.
 * equals and hashCode compare the list by value and in order.
 */
package com.intel.wearable.platform.timeiq.protocol.request;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dblayer.sync.SyncObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TSOPlacesWriteRequest implements IMappable {

	public static final String JSON_OBJECTS_FIELD = "syncObjects";
	public static final String USER_ID = "userId";
	private String userId;
	private List<SyncObject> syncObjects;

	public TSOPlacesWriteRequest() {

	}

	public TSOPlacesWriteRequest(String userId, List<SyncObject> syncObjects) {
		super();
		this.userId = userId;
		this.syncObjects = syncObjects;
	}

	public List<SyncObject> getSyncObjects() {
		return syncObjects;
	}

	public void setSyncObjects(List<SyncObject> syncObjects) {
		this.syncObjects = syncObjects;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		TSOPlacesWriteRequest that = (TSOPlacesWriteRequest) o;

		if (userId != null ? !userId.equals(that.userId) : that.userId != null) {
			return false;
		}
		return syncObjects != null ? syncObjects.equals(that.syncObjects) : that.syncObjects == null;

	}

	@Override
	public int hashCode() {
		int result = userId != null ? userId.hashCode() : 0;
		result = 31 * result + (syncObjects != null ? syncObjects.hashCode() : 0);
		return result;
	}

	@Override
	public void initObjectFromMap(Map<String, Object> map) {
		if (map != null) {
			// The list arrives as raw maps under an unchecked cast, so an element of another type
			// surfaces only later as a ClassCastException in the loop.
			List<Map<String, Object>> objects = (List<Map<String, Object>>) map.get(JSON_OBJECTS_FIELD);
			if (objects != null) {
				// A fresh list replaces any previous one; if the key is absent the existing
				// syncObjects are kept, but userId below is still overwritten.
				this.syncObjects = new ArrayList<SyncObject>();
				for (Map<String, Object> obj : objects) {
					SyncObject syncObj = new SyncObject();
					syncObj.initObjectFromMap(obj);
					this.syncObjects.add(syncObj);
				}
			}
			userId = (String) map.get(USER_ID);
		}
	}

	@Override
	public Map<String, Object> objectToMap() {
		Map<String, Object> retMap = new HashMap<String, Object>();
		List<Map<String, Object>> objects = new ArrayList<Map<String, Object>>();
		// A null list omits the key, whereas an empty list writes an empty list, so on reading
		// back the first leaves syncObjects as it was and the second yields a new empty list.
		if (syncObjects != null) {
			for (SyncObject syncObj : syncObjects) {
				objects.add(syncObj.objectToMap());
			}
			retMap.put(JSON_OBJECTS_FIELD, objects);
		}

		// A null userId is omitted rather than stored, which reads back as null anyway.
		if (userId != null) {
			retMap.put(USER_ID, userId);
		}

		return retMap;
	}

}
