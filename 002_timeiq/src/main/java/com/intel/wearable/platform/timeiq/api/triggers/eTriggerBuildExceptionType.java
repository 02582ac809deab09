package com.intel.wearable.platform.timeiq.api.triggers;

/**
 * The enum e trigger build exception type.
 */
public enum eTriggerBuildExceptionType
{
	/**
	 * One value for each check the trigger constructors can fail.
	 */
	PlaceTriggerMustHaveType,
	PlaceTriggerMustHavePlace,
	MotTriggerMustHaveType,
	MotTriggerMustHaveTransitionType,
	ChargeTriggerMustHaveType,
	ChargeTriggerIllegalPercent,
	TriggerMustHaveId,
	TriggerMustHaveType
}
