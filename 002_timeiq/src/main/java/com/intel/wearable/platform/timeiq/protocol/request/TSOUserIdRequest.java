/*
 * Carries a single user id to and from a string-keyed map under the key in USER_ID. objectToMap
 * writes the id and initObjectFromMap reads it back. equals and hashCode look only at that id, so
 * two requests with null ids are equal.
 */
package com.intel.wearable.platform.timeiq.protocol.request;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.HashMap;
import java.util.Map;

/**
 * A request to the cloud that carries only the user id
 */
public class TSOUserIdRequest implements IMappable {

	public static final String USER_ID = "userId";

	private String userId;

	public TSOUserIdRequest() {

	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	public void initObjectFromMap(Map<String, Object> map) {
		// A null map leaves the current id unchanged, while a map without the key sets it to null.
		if (map != null) {
			userId = (String) map.get(USER_ID);
		}
	}

	@Override
	public Map<String, Object> objectToMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		// A null id is still put, so the returned map always contains the USER_ID key.
		map.put(USER_ID, userId);
		return map;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((userId == null) ? 0 : userId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		TSOUserIdRequest other = (TSOUserIdRequest) obj;
		if (userId == null) {
			if (other.userId != null)
				return false;
		} else if (!userId.equals(other.userId))
			return false;
		return true;
	}
}
