/*
 * Enumerates the kinds of result that a place resolution can produce.
 */
package com.intel.wearable.platform.timeiq.resolver.dataobjects;

public enum ResolvedResultType {

	PHONE, 
	ONLINE, 
	POI_LOCATION, 
	LOCATION_AREA,
	LOCATION_POINT,
	MY_PLACES,
	INTEL_BUILDING,
	UNKNOWN
	
}
