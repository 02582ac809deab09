/*
 * Defines a notify-type reminder: a phone-based reminder that also carries a message. The builder
 * gathers the trigger, contact and message, and build() passes it to the private constructor. That
 * constructor first runs BasePhoneReminder's contact and phone-number checks, then rejects a null
 * or blank message. equals and hashCode extend the base versions with the message.
 */
package com.intel.wearable.platform.timeiq.api.reminders.phoneBasedReminder.notificationReminder;

import com.intel.wearable.platform.timeiq.api.common.contact.ContactInfo;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderBuildException;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderBuildExceptionType;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderStatus;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderType;
import com.intel.wearable.platform.timeiq.api.reminders.phoneBasedReminder.BasePhoneReminder;
import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;

public class NotificationReminder extends  BasePhoneReminder {
	
	private final String m_notificationMessage;
	
	private NotificationReminder(NotificationReminderBuilder notificationReminderBuilder) throws ReminderBuildException {
		// The message is read straight from this builder's own field. The contact info comes
		// through the getter because that field is private to the base builder.
		this(notificationReminderBuilder.getId(),notificationReminderBuilder.getReminderType(), notificationReminderBuilder.getTrigger(), notificationReminderBuilder.getContactInfo(), notificationReminderBuilder.notificationMessage, notificationReminderBuilder.getStatus(),notificationReminderBuilder.getTriggeredTime(),notificationReminderBuilder.getAddedTime());
		
	}
	
	private NotificationReminder(String id, ReminderType reminderType, ITrigger trigger, ContactInfo contactInfo, String notificationMessage,ReminderStatus status,long triggeredTime,long addedTime) throws ReminderBuildException {
		super(id, reminderType, trigger, contactInfo,status,triggeredTime,addedTime);
		m_notificationMessage = notificationMessage;
		// Runs after super(), so a missing contact or phone number is reported before a bad
		// message. Whitespace-only text such as " " fails once trimmed.
		if (m_notificationMessage == null || m_notificationMessage.trim().isEmpty()) {
			throw new ReminderBuildException(ReminderBuildExceptionType.NotificationReminderMustIncludeAValidMessage);
		}
	}
	
	public String getNotificationMessage() {
		return m_notificationMessage;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		NotificationReminder that = (NotificationReminder) o;

		// Reached only after super.equals has matched the class and the contact, so the message
		// decides the result.
		return !(m_notificationMessage != null ? !m_notificationMessage.equals(that.m_notificationMessage) : that.m_notificationMessage != null);

	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		// Uses the same 31-multiplier scheme as the base class, so reminders that are equal under
		// equals share a hash.
		result = 31 * result + (m_notificationMessage != null ? m_notificationMessage.hashCode() : 0);
		return result;
	}

	public static class NotificationReminderBuilder extends BasePhoneBasedReminderBuilder<NotificationReminderBuilder>  {

		private final String notificationMessage;
		
		public NotificationReminderBuilder(ITrigger trigger,ContactInfo contactInfo, String notificationMessage) {	
			// The type is fixed to NOTIFY. The message is stored unchecked until build() runs.
			super(trigger,contactInfo,ReminderType.NOTIFY);
			this.notificationMessage = notificationMessage;
		}

		public NotificationReminder build() throws ReminderBuildException {
			return new NotificationReminder(this);
		}

		

	
	} // end of builder

}
