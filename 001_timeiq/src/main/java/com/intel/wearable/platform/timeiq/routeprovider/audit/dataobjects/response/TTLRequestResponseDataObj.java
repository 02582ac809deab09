/*
 * Bundles one TTL request with its TTL response, so the pair can be compared, hashed, printed and
 * serialized together as a nested string-keyed map. Each half converts itself through its own
 * initObjectFromMap or objectToMap, under "ttlRequestDataObj" and "ttlResponseDataObj". Both
 * methods share those keys, so the output of objectToMap is valid input for initObjectFromMap. A
 * null half is allowed after the no-argument constructor, and in equals and hashCode a null half
 * matches only another null half.
 */
package com.intel.wearable.platform.timeiq.routeprovider.audit.dataobjects.response;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.routeprovider.audit.dataobjects.request.TTLRequestDataObj;

import java.util.HashMap;
import java.util.Map;

public class TTLRequestResponseDataObj implements IMappable {
	private TTLRequestDataObj ttlRequestDataObj;
	private TTLResponseDataObj ttlResponseDataObj;

	public TTLRequestResponseDataObj(TTLRequestDataObj ttlRequestDataObj, TTLResponseDataObj ttlResponseDataObj) {
		this.ttlRequestDataObj = ttlRequestDataObj;
		this.ttlResponseDataObj = ttlResponseDataObj;

	}

    /**
     * Both halves start null and are filled later by the setters or initObjectFromMap.
     */
    public TTLRequestResponseDataObj() {
    }

    public void setTtlResponseDataObj(TTLResponseDataObj ttlResponseDataObj) {
        this.ttlResponseDataObj = ttlResponseDataObj;
    }

    public void setTtlRequestDataObj(TTLRequestDataObj ttlRequestDataObj) {
        this.ttlRequestDataObj = ttlRequestDataObj;
    }

    public TTLRequestDataObj getTtlRequestDataObj() {
		return ttlRequestDataObj;
	}

	public TTLResponseDataObj getTtlResponseDataObj() {
		return ttlResponseDataObj;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// The request is folded in before the response; with neither set this returns 31 * (31 * 1
		// + 0) + 0 = 961.
		int result = 1;
		result = prime * result
				+ ((ttlRequestDataObj == null) ? 0 : ttlRequestDataObj.hashCode());
		result = prime
				* result
				+ ((ttlResponseDataObj == null) ? 0 : ttlResponseDataObj
						.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
            return true;
        }
		if (obj == null) {
            return false;
        }
		// Needs an exact class match, so subclasses never compare equal to this class.
		if (getClass() != obj.getClass()) {
            return false;
        }
		TTLRequestResponseDataObj other = (TTLRequestResponseDataObj) obj;
		if (ttlRequestDataObj == null) {
			if (other.ttlRequestDataObj != null) {
                return false;
            }
		} else if (!ttlRequestDataObj.equals(other.ttlRequestDataObj)) {
            return false;
        }
		if (ttlResponseDataObj == null) {
			if (other.ttlResponseDataObj != null) {
                return false;
            }
		} else if (!ttlResponseDataObj.equals(other.ttlResponseDataObj)) {
            return false;
        }
		return true;
	}

	@Override
	public String toString() {
		return "TTLRequestResponseDataObj [ttlRequestDataObj="
				+ ttlRequestDataObj + ", ttlResponseDataObj="
				+ ttlResponseDataObj + "]";
	}

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        // Keys that are missing, or a null map, keep the existing field values instead of nulling
        // them. A value under either key must be a Map, or the unchecked cast throws
        // ClassCastException.
        if (map != null) {
            Map<String, Object> ttlRequestDataObjMap = (Map<String, Object>) map.get("ttlRequestDataObj");
            if (ttlRequestDataObjMap != null) {
                TTLRequestDataObj ttlRequestDataObj = new TTLRequestDataObj();
                ttlRequestDataObj.initObjectFromMap(ttlRequestDataObjMap);
                this.ttlRequestDataObj = ttlRequestDataObj;
            }

            Map<String, Object> ttlResponseDataObjMap = (Map<String, Object>) map.get("ttlResponseDataObj");
            if (ttlResponseDataObjMap != null) {
                TTLResponseDataObj ttlResponseDataObj = new TTLResponseDataObj();
                ttlResponseDataObj.initObjectFromMap(ttlResponseDataObjMap);
                this.ttlResponseDataObj = ttlResponseDataObj;
            }
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<>();
        // Neither half is checked for null here, so both must be set before this is called; each
        // becomes a nested map under its key.
        map.put("ttlRequestDataObj", ttlRequestDataObj.objectToMap());
        map.put("ttlResponseDataObj", ttlResponseDataObj.objectToMap());
        return map;
    }
}
