/*
 * Reasons a reminder build can fail. BaseReminder's constructor raises ReminderMustHaveId,
 * ReminderMustIncludeATrigger and ReminderMustHaveType.
 */
package com.intel.wearable.platform.timeiq.api.reminders;

public enum ReminderBuildExceptionType {
    ReminderMustIncludeATrigger,
    ReminderMustHaveId,
    ReminderMustHaveType,
    DoReminderMustIncludeAValidAction,
    PhoneBasedReminderMustIncludeContactInfo,
    PhoneBasedReminderMustIncludeAtLeastOnePhoneNumber,
    NotificationReminderMustIncludeAValidMessage
}
