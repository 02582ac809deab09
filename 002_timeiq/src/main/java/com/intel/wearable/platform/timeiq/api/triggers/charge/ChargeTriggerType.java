package com.intel.wearable.platform.timeiq.api.triggers.charge;

/**
 * The enum Charge trigger type.
 */
public enum ChargeTriggerType
{
	CHARGING,
	NOT_CHARGING,
	BATTERY_LOW,
	BATTERY_OK
}
