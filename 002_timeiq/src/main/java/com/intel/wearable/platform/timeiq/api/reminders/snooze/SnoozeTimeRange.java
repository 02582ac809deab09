package com.intel.wearable.platform.timeiq.api.reminders.snooze;

/**
 * The time ranges a reminder can be snoozed to, in the order of the day.
 */
public enum SnoozeTimeRange {
	THIS_MORNING,
	TODAY,
	THIS_EVENING,
	THIS_NIGHT,
	TOMORROW_MORNING
}
