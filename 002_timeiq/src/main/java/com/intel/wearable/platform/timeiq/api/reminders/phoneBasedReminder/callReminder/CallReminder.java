/*
 * Defines a call reminder: a phone-based reminder with no fields of its own, typed as CALL by its
 * builder. build() hands the builder to the private constructor, which unpacks it. Validation,
 * equality and hashing all come from BasePhoneReminder.
 */
package com.intel.wearable.platform.timeiq.api.reminders.phoneBasedReminder.callReminder;

import com.intel.wearable.platform.timeiq.api.common.contact.ContactInfo;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderBuildException;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderStatus;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderType;
import com.intel.wearable.platform.timeiq.api.reminders.phoneBasedReminder.BasePhoneReminder;
import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;

public class CallReminder extends BasePhoneReminder {

	
	private CallReminder(BasePhoneBasedReminderBuilder aPhoneBasedReminderBuilder) throws ReminderBuildException {
		// Uses getContactInfo() because the builder's contactInfo field is private to a class
		// nested in BasePhoneReminder and cannot be read from here.
		this(aPhoneBasedReminderBuilder.getId(),aPhoneBasedReminderBuilder.getReminderType(), aPhoneBasedReminderBuilder.getTrigger(), aPhoneBasedReminderBuilder.getContactInfo(),aPhoneBasedReminderBuilder.getStatus(), aPhoneBasedReminderBuilder.getTriggeredTime(), aPhoneBasedReminderBuilder.getAddedTime());
		
	}
	
	private CallReminder(String id, ReminderType reminderType, ITrigger trigger, ContactInfo contactInfo,ReminderStatus status,long triggeredTime,long addedTime) throws ReminderBuildException {
		super(id, reminderType, trigger, contactInfo,status,triggeredTime,addedTime);
	}

	public static class CallReminderBuilder extends BasePhoneBasedReminderBuilder<CallReminderBuilder>  {

		
		public CallReminderBuilder(ITrigger trigger,ContactInfo contactInfo) {	
			// Fixes the type to CALL, so callers supply only the trigger and the contact.
			super(trigger,contactInfo,ReminderType.CALL);
		}

		public CallReminder build() throws ReminderBuildException {
			return new CallReminder(this);
		}
	
	} // end of builder

	
}
