package com.intel.wearable.platform.timeiq.api.userstate;

/**
 * The parts of a UserState. Stored by constant name in the user state audit.
 */
public enum UserStateType {
	VISIT,
	MOT,
	CAR_LOCATION
}
