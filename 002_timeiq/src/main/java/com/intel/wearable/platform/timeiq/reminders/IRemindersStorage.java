package com.intel.wearable.platform.timeiq.reminders;

import com.intel.wearable.platform.timeiq.api.reminders.ReminderEndReason;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderStatus;
import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;

import java.util.Collection;
import java.util.EnumSet;

/**
 * Storage typed to an IReminderInner subtype, so the module gets back its own reminder type
 * without casting.
 */
public interface IRemindersStorage<ReminderType extends IReminderInner> {

    /**
     * Each boolean reports whether the storage call succeeded.
     */
    boolean addReminder(ReminderType reminderIn);

    boolean removeReminder(ReminderType reminderToRemove);

    boolean removeReminders(Collection<ReminderType> remindersToRemove);

    boolean removeAllReminders();

    /**
     * Get all reminders that have one of these triggers.
     */
    Collection<ReminderType> getRemindersOfTriggers(Collection<ITrigger> triggers);

    ReminderType getReminder(String reminderId);

    /**
     * Get all reminders with a given status(s)
     */
    Collection<ReminderType> getReminders(EnumSet<ReminderStatus> reminderStatuses);

    /**
     * Mark a reminder as "ended".
     * Such reminders will not be reported back to manager in getAllReminders
     */
    boolean setReminderAsEnded(ReminderType reminder, ReminderEndReason reason);

    /**
     * Mark reminder as "triggered"
     */
    boolean setReminderAsTriggered(ReminderType reminderType);

    /**
     * Snooze reminder with a new trigger.
     * The reminder will return to "registered" status
     */
    boolean setReminderAsSnoozed(ReminderType reminder, ITrigger newTrigger);

    /**
     * Returns reminders of every status, unlike getReminders, which keeps only the statuses given.
     */
    Collection<ReminderType> getAllReminders();

}
