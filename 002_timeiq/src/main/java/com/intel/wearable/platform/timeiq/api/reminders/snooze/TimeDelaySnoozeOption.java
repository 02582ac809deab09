/*
 * Snooze option that delays by a number of minutes; its type is always IN_X_MIN.
 */
package com.intel.wearable.platform.timeiq.api.reminders.snooze;

public class TimeDelaySnoozeOption extends SnoozeOption {
	private final int  m_delayMinutes;
	public TimeDelaySnoozeOption(int delayMinutes) {
		super(SnoozeType.IN_X_MIN);
		m_delayMinutes=delayMinutes;
	}
	
	public int getDelayMinutes(){
		return m_delayMinutes;
	}
}
