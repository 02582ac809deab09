/*
 * Checked exception thrown while building a trigger; it carries only an enum reason, which tells
 * callers which check failed.
 */
package com.intel.wearable.platform.timeiq.api.triggers;

/**
 * The exception of building trigger
 */
public class TriggerBuildException extends Exception
{
	private eTriggerBuildExceptionType m_eTriggerBuildExceptionType;
	public TriggerBuildException(eTriggerBuildExceptionType eTriggerBuildExceptionType)
	{
		this.m_eTriggerBuildExceptionType = eTriggerBuildExceptionType;
	}

	public eTriggerBuildExceptionType getAlertBuildExceptionType()
	{
		return m_eTriggerBuildExceptionType;
	}
}
