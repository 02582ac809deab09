package com.intel.wearable.platform.timeiq.api.triggers.place;

/**
 * The enum Place trigger type.
 */
public enum PlaceTriggerType
{
	ARRIVE,
	LEAVE
}
