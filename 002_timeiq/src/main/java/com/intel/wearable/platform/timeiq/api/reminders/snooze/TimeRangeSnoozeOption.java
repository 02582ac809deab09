/*
 * Snooze option over a SnoozeTimeRange; the constructor always sets the type to TIME_RANGE.
 */
package com.intel.wearable.platform.timeiq.api.reminders.snooze;

public class TimeRangeSnoozeOption extends SnoozeOption {
	private final SnoozeTimeRange  m_timeRange;
	public TimeRangeSnoozeOption(SnoozeTimeRange timeRange) {
		super(SnoozeType.TIME_RANGE);
		m_timeRange=timeRange;
	}
	
	public SnoozeTimeRange getTimeRange(){
		return m_timeRange;
	}
}
