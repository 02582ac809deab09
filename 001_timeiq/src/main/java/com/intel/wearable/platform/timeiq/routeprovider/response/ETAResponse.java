/*
 * Carries the route result of an ETA request, plus an error held by the parent class, and converts
 * both to and from a nested string-keyed map. initObjectFromMap reads the "error" and "routeInfo"
 * sub-maps into RouteError and RouteInfo objects, and objectToMap writes them back under the same
 * keys, so the key names in the two methods must stay in step.
 */
package com.intel.wearable.platform.timeiq.routeprovider.response;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.routeprovider.routing.RouteError;
import com.intel.wearable.platform.timeiq.routeprovider.routing.RouteInfo;

import java.util.HashMap;
import java.util.Map;

public class ETAResponse extends AResponseObject implements IMappable {
	private RouteInfo routeInfo;

	@Override
	public String toString() {
		return "ETAResponse [" + super.toString() + ", routeInfo=" + routeInfo + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// Starting from the inherited hash keeps hashCode consistent with equals, which also
		// requires super.equals to agree.
		int result = super.hashCode();
		result = prime * result + ((routeInfo == null) ? 0 : routeInfo.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj)) {
			return false;
		}
		// The exact class check keeps an ETAResponse from equaling a TTLResponse even when both
		// hold the same route and error.
		if (getClass() != obj.getClass())
			return false;
		ETAResponse other = (ETAResponse) obj;
		if (routeInfo == null) {
			if (other.routeInfo != null)
				return false;
		} else if (!routeInfo.equals(other.routeInfo))
			return false;
		return true;
	}

	public RouteInfo getRouteInfo() {
		return routeInfo;
	}

	public void setRouteInfo(RouteInfo routeInfo) {
		this.routeInfo = routeInfo;
	}

	@Override
	public void initObjectFromMap(Map<String, Object> map) {
		// A null map leaves the object untouched, and an absent key keeps any error or routeInfo
		// already set instead of clearing it.
		if (map != null) {
			Map<String, Object> errorMap = (Map<String, Object>) map.get("error");
			if (errorMap != null) {
				RouteError error = new RouteError();
				error.initObjectFromMap(errorMap);
				setError(error);
			}

			Map<String, Object> routeInfoMap = (Map<String, Object>) map.get("routeInfo");
			if (routeInfoMap != null) {
				this.routeInfo = new RouteInfo();
				this.routeInfo.initObjectFromMap(routeInfoMap);
			}
		}

	}

	@Override
	public Map<String, Object> objectToMap() {
		Map<String, Object> map = new HashMap<>();
		// Null members are left out rather than written as null entries, so a response with
		// neither route nor error yields an empty map.
		if (routeInfo != null)
			map.put("routeInfo", routeInfo.objectToMap());
		RouteError error = getError();
		if (error != null) {
			map.put("error", error.objectToMap());
		}
		return map;
	}

}
