/*
 * Checked exception thrown while building a reminder; it carries a ReminderBuildExceptionType that
 * tells which rule failed.
 */
package com.intel.wearable.platform.timeiq.api.reminders;

public class ReminderBuildException extends Exception {
    private ReminderBuildExceptionType m_reminderBuildExceptionType;


    public ReminderBuildException(ReminderBuildExceptionType reminderBuildExceptionType) {
        m_reminderBuildExceptionType = reminderBuildExceptionType;
    }

    public ReminderBuildExceptionType getReminderBuildExceptionType() {
        return m_reminderBuildExceptionType;
    }
}
