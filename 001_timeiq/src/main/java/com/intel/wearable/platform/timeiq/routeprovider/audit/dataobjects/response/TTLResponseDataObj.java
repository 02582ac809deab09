/*
 * Holds the outcome of a TTL route lookup: an optional route error, kept by the AResponseDataObj
 * base class, and optional route info. objectToMap stores only the parts that are set, under
 * "routeInfo" and "error". initObjectFromMap reads those same keys back and has each part rebuild
 * itself from its sub-map. equals and hashCode build on the base class versions and add routeInfo.
 */
package com.intel.wearable.platform.timeiq.routeprovider.audit.dataobjects.response;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.routeprovider.audit.dataobjects.routing.RouteErrorDataObj;
import com.intel.wearable.platform.timeiq.routeprovider.audit.dataobjects.routing.RouteInfoDataObj;

import java.util.HashMap;
import java.util.Map;

public class TTLResponseDataObj extends AResponseDataObj implements IMappable {
	private RouteInfoDataObj routeInfo; 
	
	public TTLResponseDataObj(RouteErrorDataObj error,RouteInfoDataObj routeInfo) {
		super(error);
		this.routeInfo = routeInfo;
	}

    public TTLResponseDataObj() {
    }

    public void setRouteInfo(RouteInfoDataObj routeInfo) {
        this.routeInfo = routeInfo;
    }

    @Override
	public String toString() {
		return "TTLResponseDataObj [" + super.toString() + ", routeInfo=" + routeInfo + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// Seeds the hash with the base class hash, which covers the error; a base hash of 7 and a
		// null routeInfo give 31 * 7 + 0 = 217.
		int result = super.hashCode();
		result = prime * result
				+ ((routeInfo == null) ? 0 : routeInfo.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
            return true;
        }
		// The base class decides first; only if it reports equal are the exact class and routeInfo
		// checked.
		if (!super.equals(obj)) {
            return false;
        }
		if (getClass() != obj.getClass()) {
            return false;
        }
		TTLResponseDataObj other = (TTLResponseDataObj) obj;
		if (routeInfo == null) {
			if (other.routeInfo != null) {
                return false;
            }
		} else if (!routeInfo.equals(other.routeInfo)) {
            return false;
        }
		return true;
	}

	public RouteInfoDataObj getRouteInfo() {
		return routeInfo;
	}

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        // A missing key keeps the current error or routeInfo as is; any value present must be a
        // Map, or the cast throws.
        if (map != null) {
            Map<String, Object> errorMap = (Map<String, Object>) map.get("error");
            if (errorMap != null) {
                RouteErrorDataObj error = new RouteErrorDataObj();
                error.initObjectFromMap(errorMap);
                setError(error);
            }

            Map<String, Object> routeInfoMap = (Map<String, Object>) map.get("routeInfo");
            if (routeInfoMap != null) {
                routeInfo = new RouteInfoDataObj();
                routeInfo.initObjectFromMap(routeInfoMap);
            }
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<>();
        // Unset parts are omitted rather than written as null, which matches how initObjectFromMap
        // skips absent keys.
        if (routeInfo != null) {
            map.put("routeInfo", routeInfo.objectToMap());
        }

        RouteErrorDataObj error = getError();
        if (error != null) {
            map.put("error", error.objectToMap());
        }

        return map;
    }
}
