/*
 * Operations for adding, fetching, snoozing, ending and removing reminders, each addressed by the
 * id from IReminder.getId. Mutating calls return a Result, while queries return a ResultData that
 * carries the requested value.
 */
package com.intel.wearable.platform.timeiq.api.reminders;

import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.reminders.snooze.SnoozeOption;
import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;

import java.util.Collection;
import java.util.EnumSet;
import java.util.List;

public interface IRemindersManager {
    Result addReminder(IReminder reminder);

    Result removeReminder(String reminderId);

    Result removeAllReminders();

    ResultData<List<SnoozeOption>> getSnoozeOptions(String reminderId);

    Result snoozeReminderWithSnoozeOption(String reminderId, SnoozeOption snoozeOption);

    Result snoozeReminderWithTrigger(String reminderId, ITrigger trigger);

    void onDestroy();

    ResultData<IReminder> getReminder(String reminderId);

    /**
     * criteria is a set of ReminderStatus values that selects which reminders to return.
     */
    ResultData<Collection<IReminder>> getReminders(EnumSet<ReminderStatus> criteria);

    Result endReminder(String reminderId,ReminderEndReason reason);
}
