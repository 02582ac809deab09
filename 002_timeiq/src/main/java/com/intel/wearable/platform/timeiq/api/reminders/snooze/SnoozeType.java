package com.intel.wearable.platform.timeiq.api.reminders.snooze;

/**
 * Kinds of snooze stored in each SnoozeOption; two subclasses fix IN_X_MIN and TIME_RANGE.
 */
public enum SnoozeType {
	WHEN_CHARGING,
	FROM_CAR,
	NEXT_DRIVE,
	DEFINE_HOME,
	DEFINE_WORK,
	FROM_PLACE,
	NEXT_TIME_AT_CURRENT_PLACE,
	LEAVE_CURRENT_PLACE,
	IN_X_MIN,
	TIME_RANGE
}
