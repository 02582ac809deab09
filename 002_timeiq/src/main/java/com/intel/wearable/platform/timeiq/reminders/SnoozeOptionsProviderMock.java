/*
 * Test double whose answers are whatever was last set through its setters, ignoring the reminder
 * and option passed in.
 */
package com.intel.wearable.platform.timeiq.reminders;

import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.api.reminders.snooze.SnoozeOption;
import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;

import java.util.List;

public class SnoozeOptionsProviderMock implements ISnoozeOptionsProvider {

	/**
	 * Both start null and return to null on reset, so unset calls return null.
	 */
	private List<SnoozeOption> m_mockSnoozeOptions;
	private ITrigger m_mockSnoozeTrigger;
	
	public void mockSnoozeOptions(List<SnoozeOption> snoozeOptions){
		m_mockSnoozeOptions = snoozeOptions;
	}
	public void mockSnoozeTrigger(ITrigger snoozeTrigger){
		m_mockSnoozeTrigger = snoozeTrigger;
	}

	/**
	 * Clears both values between tests.
	 */
	public void reset(){
		m_mockSnoozeOptions = null;
		m_mockSnoozeTrigger = null;
	}
	@Override
	public List<SnoozeOption> getSnoozeOptions(IReminder reminder){
		return m_mockSnoozeOptions;
	}
	@Override
	public ITrigger getSnoozeTrigger(IReminder reminder, SnoozeOption snoozeOption) {
		return m_mockSnoozeTrigger;
	}
	
}
