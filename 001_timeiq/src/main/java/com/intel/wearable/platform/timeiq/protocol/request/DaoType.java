/*
 * Eight constants whose names travel as strings in request and response maps.
 */
package com.intel.wearable.platform.timeiq.protocol.request;

public enum DaoType{
	MANUAL_PLACE,
	DETECTED_PLACE,
	VISIT,
	REF_POINT,
	POLICY_HISTORY,
	SEMANTIC_DETECTED_PLACE, 
	MOT,
	USER_PLACE_INTERACTION
}
