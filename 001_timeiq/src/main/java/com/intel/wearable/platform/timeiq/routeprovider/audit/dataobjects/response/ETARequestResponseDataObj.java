/*
 * Pairs one ETA request with the response it produced, so the two can be compared, hashed, printed
 * and turned into a nested string-keyed map as one unit. Each half converts itself through its own
 * initObjectFromMap or objectToMap, stored under the keys "etaRequestDataObj" and
 * "etaResponseDataObj". Both methods use the same keys, so a map written by objectToMap can be
 * read back by initObjectFromMap. Either half may be null after the no-argument constructor, and
 * equals and hashCode treat a null half as matching only another null half.
 */
package com.intel.wearable.platform.timeiq.routeprovider.audit.dataobjects.response;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.routeprovider.audit.dataobjects.request.ETARequestDataObj;

import java.util.HashMap;
import java.util.Map;

public class ETARequestResponseDataObj implements IMappable {
	private ETARequestDataObj etaRequestDataObj;
	private ETAResponseDataObj etaResponseDataObj;

	public ETARequestResponseDataObj(ETARequestDataObj etaRequestDataObj, ETAResponseDataObj etaResponseDataObj) {
		this.etaRequestDataObj = etaRequestDataObj;
		this.etaResponseDataObj = etaResponseDataObj;
	}

    /**
     * Leaves both halves null until initObjectFromMap or the setters fill them in.
     */
    public ETARequestResponseDataObj() {
    }

    public ETARequestDataObj getEtaRequestDataObj() {
		return etaRequestDataObj;
	}

	public ETAResponseDataObj getEtaResponseDataObj() {
		return etaResponseDataObj;
	}

	public void setEtaRequestDataObj(ETARequestDataObj etaRequestDataObj) {
		this.etaRequestDataObj = etaRequestDataObj;
	}

	public void setEtaResponseDataObj(ETAResponseDataObj etaResponseDataObj) {
		this.etaResponseDataObj = etaResponseDataObj;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// With both halves null the result is 31 * (31 * 1 + 0) + 0 = 961; the request is folded
		// in before the response, so swapping them gives a different value.
		int result = 1;
		result = prime * result
				+ ((etaRequestDataObj == null) ? 0 : etaRequestDataObj.hashCode());
		result = prime * result
				+ ((etaResponseDataObj == null) ? 0 : etaResponseDataObj.hashCode());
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
		// Requires the exact same class, so a subclass instance is never equal to this one even
		// when its fields match.
		if (getClass() != obj.getClass()) {
            return false;
        }
		ETARequestResponseDataObj other = (ETARequestResponseDataObj) obj;
		if (etaRequestDataObj == null) {
			if (other.etaRequestDataObj != null) {
                return false;
            }
		} else if (!etaRequestDataObj.equals(other.etaRequestDataObj)) {
            return false;
        }
		if (etaResponseDataObj == null) {
			if (other.etaResponseDataObj != null) {
                return false;
            }
		} else if (!etaResponseDataObj.equals(other.etaResponseDataObj)) {
            return false;
        }
		return true;
	}

	@Override
	public String toString() {
		return "ETARequestResponseDataObj [etaRequestDataObj="
				+ etaRequestDataObj + ", etaResponseDataObj="
				+ etaResponseDataObj + "]";
	}

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        // A null map, or a missing key, leaves the current field as it is rather than clearing it.
        // A value found under a key must be a Map, or the cast throws ClassCastException.
        if (map != null) {
            Map<String, Object> etaRequestDataObjMap = (Map<String, Object>) map.get("etaRequestDataObj");
            if (etaRequestDataObjMap != null) {
                ETARequestDataObj etaRequestDataObj = new ETARequestDataObj();
                etaRequestDataObj.initObjectFromMap(etaRequestDataObjMap);
                this.etaRequestDataObj = etaRequestDataObj;
            }

            Map<String, Object> etaResponseDataObjMap = (Map<String, Object>) map.get("etaResponseDataObj");
            if (etaResponseDataObjMap != null) {
                ETAResponseDataObj etaResponseDataObj = new ETAResponseDataObj();
                etaResponseDataObj.initObjectFromMap(etaResponseDataObjMap);
                this.etaResponseDataObj = etaResponseDataObj;
            }
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<>();
        // Both halves are used without a null check, so both must be set before this is called;
        // each is stored as its own nested map.
        map.put("etaRequestDataObj", etaRequestDataObj.objectToMap());
        map.put("etaResponseDataObj", etaResponseDataObj.objectToMap());
        return map;
    }
}
