package com.intel.wearable.platform.timeiq.reminders;

import com.intel.wearable.platform.timeiq.api.reminders.ReminderEndReason;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderStatus;
import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;

import java.util.Collection;
import java.util.EnumSet;

/**
 * Contract for a reminder manager over one inner reminder type. Adding registers the reminder.
 * Ending, triggering and snoozing change the reminder object passed in and then update or remove
 * it in storage. A false result means that step did not complete. getReminder returns null when no
 * reminder has the id, and the collections returned are new lists, so changing them leaves storage
 * unaffected.
 */
public interface IBaseRemindersManager<ReminderType extends IReminderInner>
{
    /**
     * Add a reminder to the storage.
     *
     * @param reminder
     * @return true if added successfully, false otherwise
     */
    boolean addReminder(ReminderType reminder);

    /**
     * Remove a reminder from the storage.
     *
     * @param reminder reminder to remove
     * @return true if removed successfully, false otherwise
     */
    boolean removeReminder(ReminderType reminder);

    /**
     * batch version of {@link #removeReminder(IReminderInner)}
     *
     * @param reminders
     * @return
     */
    boolean removeReminders(Collection<ReminderType> reminders);

    /**
     * Remove all reminders
     *
     * @return true if removed successfully, false otherwise
     */
    boolean removeAllReminders();

    /**
     * Get all reminders that belong to triggers
     *
     * @param triggers collection of triggers
     * @return collection of reminders
     */
    Collection<ReminderType> getRemindersOfTriggers(Collection<ITrigger> triggers);

    /**
     * Get the reminder with the given id.
     *
     * @param reminderId
     * @return the reminder, or null if not found
     */
    ReminderType getReminder(String reminderId);

    /**
     * Get reminders in the requested status.
     *
     * @param reminderStatus
     * @return
     */
    Collection<ReminderType> getReminders(EnumSet<ReminderStatus> reminderStatus);

    /**
     * Set reminder status to End with provided reason.
     *
     * @param reminder
     * @param reminderEndReason
     * @return
     */
    boolean setReminderAsEnded(ReminderType reminder, ReminderEndReason reminderEndReason);

    /**
     * Set reminder status as triggered
     *
     * @param reminder
     * @return
     */
    boolean setReminderAsTriggered(ReminderType reminder);

    /**
     * Snooze a reminder with a new trigger.
     *
     * @param reminder
     * @param newTrigger
     * @return
     */
    boolean setReminderAsSnoozed(ReminderType reminder, ITrigger newTrigger);

    /**
     * Get all reminders
     * @return
     */
    Collection<ReminderType> getAllReminders();
}
