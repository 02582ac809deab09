/*
 * Lists four kinds of call event: user-initiated, missed, failed attempt and SMS.
 */
package com.intel.wearable.platform.timeiq.reminders.phoneBasedReminder.callReminder;

public enum CallType {
    UserInitiated,
    MissedCall,
    FailedAttempt,
    Sms
}
