package com.intel.wearable.platform.timeiq.reminders;

import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.api.reminders.snooze.SnoozeOption;
import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;

import java.util.List;

/**
 * getSnoozeTrigger takes an option that getSnoozeOptions returned for the same reminder.
 */
public interface ISnoozeOptionsProvider {

    /**
     * Get the list of possible snooze options the user can choose for the reminder
     */
    List<SnoozeOption> getSnoozeOptions(IReminder reminder);

    /**
     * Get the trigger to snooze the reminder according to the snooze option
     */
    ITrigger getSnoozeTrigger(IReminder reminder, SnoozeOption snoozeOption);

}
