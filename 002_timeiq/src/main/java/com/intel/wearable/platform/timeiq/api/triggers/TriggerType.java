package com.intel.wearable.platform.timeiq.api.triggers;

/**
 * The enum Trigger type.
 */
public enum TriggerType
{
    /**
     * Charge, Mot and Place triggers each fix their own value. The name also prefixes the default
     * id.
     */
    CHARGE,
	MOT,
	PLACE,
	TIME
}
