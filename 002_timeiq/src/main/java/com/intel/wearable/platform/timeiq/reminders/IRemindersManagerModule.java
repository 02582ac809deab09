/*
 * Declares the reminder operations behind the public manager: RemindersManager calls each method
 * here one for one and audits what it returns, and RemindersManagerFactory hands out the
 * implementation registered in ClassFactory.
 */
package com.intel.wearable.platform.timeiq.reminders;

import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderEndReason;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderStatus;
import com.intel.wearable.platform.timeiq.api.reminders.snooze.SnoozeOption;
import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;

import java.util.Collection;
import java.util.EnumSet;
import java.util.List;

public interface IRemindersManagerModule  {

    Result addReminder(IReminder reminderToAdd);

    Result removeReminder(String reminderId);

    Result removeAllReminders();

    /**
     * Returns SnoozeOption values of the kind snoozeReminderWithSnoozeOption accepts for a
     * reminder.
     */
    ResultData<List<SnoozeOption>> getSnoozeOptions(String remiderId);

    Result snoozeReminderWithSnoozeOption(String reminderId, SnoozeOption snoozeOption);

    /**
     * Snoozes with a caller-built trigger instead of a predefined option.
     */
    Result snoozeReminderWithTrigger(String reminderId, ITrigger newTrigger);

    /**
     * Returns nothing, so RemindersManager audits a success after it whatever happens inside.
     */
    void onDestroy();

    /**
     * Get a reminder
     */
    ResultData<IReminder> getReminder(String reminderId);

    /**
     * Get all reminders with a given status(s).
     */
    ResultData<Collection<IReminder>> getReminders(EnumSet<ReminderStatus> reminderStatuses);

    /**
     * Mark a reminder as "ended".
     * Such reminders will not be reported back to manager in getAllReminders
     */
    Result endReminder(String reminderId, ReminderEndReason reminderEndReason);
}
