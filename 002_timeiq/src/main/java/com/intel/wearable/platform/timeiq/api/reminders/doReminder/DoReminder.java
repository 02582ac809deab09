/*
 * Defines a reminder whose payload is a free-text action, built through the nested builder. The
 * builder only collects the trigger and the action text. build() passes the builder to the private
 * constructor, which forwards the builder's values to BaseReminder and then rejects a missing or
 * blank action with a ReminderBuildException.
 */
package com.intel.wearable.platform.timeiq.api.reminders.doReminder;

import com.intel.wearable.platform.timeiq.api.reminders.BaseReminder;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderBuildException;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderBuildExceptionType;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderStatus;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderType;
import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;


public class DoReminder extends BaseReminder {
	

	private final String m_doAction;
	
	/**
	 * Unpacks the builder into the full constructor, so every instance made by build() goes
	 * through the action check below.
	 */
	private DoReminder(DoReminderBuilder doReminderBuilder) throws ReminderBuildException {
		this(doReminderBuilder.getId(), doReminderBuilder.getReminderType(), doReminderBuilder.getTrigger(), doReminderBuilder.doAction, doReminderBuilder.getStatus(), doReminderBuilder.getTriggeredTime(), doReminderBuilder.getAddedTime());
		
	}	

	private DoReminder(String id, ReminderType reminderType, ITrigger trigger, String doAction,ReminderStatus status,long triggeredTime,long addedTime) throws ReminderBuildException {
		super(id, reminderType, trigger,status,triggeredTime,addedTime);
		m_doAction = doAction;	
		// The check runs after super(), so a failure raised by the base constructor is reported
		// first. trim() makes whitespace-only text such as "   " count as empty.
		if (m_doAction == null || m_doAction.trim().isEmpty()) {
			throw new ReminderBuildException(ReminderBuildExceptionType.DoReminderMustIncludeAValidAction);
		}
	}
	
	public String getDoAction() {
		return m_doAction;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Comparing getClass() instead of using instanceof means a DoReminder never equals an
		// object of another class, even when the base fields match.
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		DoReminder that = (DoReminder) o;

		return !(m_doAction != null ? !m_doAction.equals(that.m_doAction) : that.m_doAction != null);

	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		// Folds the action into the base hash with the usual 31 multiplier, so two reminders that
		// are equal under equals get the same hash.
		result = 31 * result + (m_doAction != null ? m_doAction.hashCode() : 0);
		return result;
	}

	public static class DoReminderBuilder extends BaseReminder.BaseReminderBuilder<DoReminderBuilder>  {

		
		private final String doAction;

		/**
		 * Stores the action without checking it; a null or blank action shows up only when build()
		 * throws.
		 */
		public DoReminderBuilder(ITrigger trigger, String doAction) {	
			super(trigger,ReminderType.DO);
			this.doAction = doAction;
		}

		public DoReminder build() throws ReminderBuildException {
			return new DoReminder(this);
		}

		
	} // end of builder
}
