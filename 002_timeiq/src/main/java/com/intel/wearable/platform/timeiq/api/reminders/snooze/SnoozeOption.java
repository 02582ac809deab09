/*
 * Base snooze choice holding only its type; subclasses add the extra parameter.
 */
package com.intel.wearable.platform.timeiq.api.reminders.snooze;

public class SnoozeOption {
	private final SnoozeType m_type;
	public SnoozeOption(SnoozeType type) {
		m_type = type;
	}
	public SnoozeType getType() {
		return m_type;
	}

}
