/*
 * Base for reminders aimed at a contact's phone. Its builder carries a ContactInfo alongside the
 * trigger and reminder type. The protected constructors pass the common fields to BaseReminder,
 * then require the contact to be present and to hold at least one phone number. A
 * ReminderBuildException names whichever rule failed. Subclasses build through these constructors
 * and the generic builder, so they inherit both checks.
 */
package com.intel.wearable.platform.timeiq.api.reminders.phoneBasedReminder;

import com.intel.wearable.platform.timeiq.api.common.contact.ContactInfo;
import com.intel.wearable.platform.timeiq.api.common.contact.PhoneNumber;
import com.intel.wearable.platform.timeiq.api.reminders.BaseReminder;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderBuildException;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderBuildExceptionType;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderStatus;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderType;
import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;

import java.util.Collection;

public class BasePhoneReminder extends BaseReminder {

	private final ContactInfo m_contactInfo;
	
	protected BasePhoneReminder(BasePhoneBasedReminderBuilder aPhoneBasedReminderBuilder) throws ReminderBuildException {
		// Reads the builder's private contactInfo field directly, which is allowed because the
		// builder is nested in this class.
		this(aPhoneBasedReminderBuilder.getId(), aPhoneBasedReminderBuilder.getReminderType(), aPhoneBasedReminderBuilder.getTrigger(), aPhoneBasedReminderBuilder.contactInfo, aPhoneBasedReminderBuilder.getStatus(), aPhoneBasedReminderBuilder.getTriggeredTime(), aPhoneBasedReminderBuilder.getAddedTime());
	}

	protected BasePhoneReminder(String id, ReminderType reminderType, ITrigger trigger, ContactInfo contactInfo,ReminderStatus status,long triggeredTime,long addedTime) throws ReminderBuildException 
	{
		super(id, reminderType, trigger,status,triggeredTime,addedTime);
		m_contactInfo = contactInfo;	
		// Checked first so that the phone-number lookup below never dereferences null.
		if (m_contactInfo == null) {
			throw new ReminderBuildException(ReminderBuildExceptionType.PhoneBasedReminderMustIncludeContactInfo);
		}

		Collection<PhoneNumber> phoneNumbers = m_contactInfo.getPhoneNumbers();
		// A null collection and an empty one are both treated as having no numbers, so a contact
		// with zero numbers is rejected.
		if(phoneNumbers == null || phoneNumbers.size() == 0) {
			throw new ReminderBuildException(ReminderBuildExceptionType.PhoneBasedReminderMustIncludeAtLeastOnePhoneNumber);
		}
	}

	public ContactInfo getContactInfo() {
		return m_contactInfo;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// The exact class match means a CallReminder and a NotificationReminder never compare
		// equal, even when they share the same contact.
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		BasePhoneReminder that = (BasePhoneReminder) o;

		return !(m_contactInfo != null ? !m_contactInfo.equals(that.m_contactInfo) : that.m_contactInfo != null);

	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (m_contactInfo != null ? m_contactInfo.hashCode() : 0);
		return result;
	}

	/**
	 * PHONE_BASE_T is handed up as BaseReminderBuilder's type argument, the same pattern the
	 * subclass builders follow with their own builder type.
	 */
	protected static class BasePhoneBasedReminderBuilder<PHONE_BASE_T extends BasePhoneBasedReminderBuilder> extends BaseReminderBuilder<PHONE_BASE_T>  {

		private final ContactInfo contactInfo;

		protected BasePhoneBasedReminderBuilder(ITrigger trigger,ContactInfo contactInfo, ReminderType reminderType) {	
			super(trigger,reminderType);
			this.contactInfo = contactInfo;
		}

		/**
		 * Builds a plain BasePhoneReminder. The subclass builders shown here declare their own
		 * build() with a narrower return type.
		 */
		public BasePhoneReminder build() throws ReminderBuildException {
			return new BasePhoneReminder(this);
		}

		public ContactInfo getContactInfo() {
			return contactInfo;
		}
	}
	
}
