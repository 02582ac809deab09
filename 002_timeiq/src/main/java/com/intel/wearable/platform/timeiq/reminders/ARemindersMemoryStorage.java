/*
 * Holds reminders in a shared in-memory collection and answers the storage queries by scanning it.
 * Every method locks m_data, so adds, removals, lookups and status changes never interleave.
 * Status changes edit the reminder in place and then call the overridable update, or
 * removeReminder for ended reminders. A persistent subclass writes to its database in those calls;
 * here update does nothing and reports success.
 */
package com.intel.wearable.platform.timeiq.reminders;

import com.intel.wearable.platform.timeiq.api.reminders.ReminderEndReason;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderStatus;
import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;

public abstract class ARemindersMemoryStorage<ReminderType extends BaseReminderInner> implements IRemindersStorage<ReminderType>
{
    /**
     * Removal matches entries by BaseReminderInner.equals; a subclass may replace this list during
     * its construction.
     */
    protected Collection<ReminderType> m_data = new ArrayList<>();

    @Override
    public boolean addReminder(ReminderType reminderToAdd)
    {
        boolean result;
        synchronized (m_data)
        {
            // Marks the reminder Registered and stamps its register time before it becomes visible
            // in the list.
            reminderToAdd.setRegistered();
            result = m_data.add(reminderToAdd);
        }
        return result;
    }

    @Override
    public boolean removeReminder(ReminderType reminderToRemove)
    {
        boolean result;
        synchronized (m_data)
        {
            result = m_data.remove(reminderToRemove);
        }
        return result;
    }

    @Override
    public boolean removeReminders(Collection<ReminderType> remindersToRemove)
    {
        boolean success = true;
        synchronized (m_data)
        {
            for (IReminderInner reminder : remindersToRemove)
            {
                if (reminder != null)
                {
                    // The non-short-circuit & keeps removing after a miss; for [a, null, b] with a
                    // and b present, both are removed and the result is false.
                    success = m_data.remove(reminder) & success;
                }
                else
                {
                    success = false;
                }
            }

        }
        return success;
    }

    @Override
    public boolean removeAllReminders()
    {
        synchronized (m_data)
        {
            m_data.clear();
        }
        return true;
    }

    @Override
    public Collection<ReminderType> getRemindersOfTriggers(Collection<ITrigger> triggers)
    {
        Collection<ReminderType> reminders = new ArrayList<>();
        synchronized (m_data)
        {
            for (ReminderType reminder : m_data)
            {
                for (ITrigger triggerToCheck : triggers)
                {
                    // The break stops at the first matching trigger, so a reminder whose trigger
                    // appears twice is still added once.
                    if (triggerToCheck != null && reminder != null && reminder.getTriggerId().equals(triggerToCheck.getId()))
                    {
                        reminders.add(reminder);
                        break;
                    }
                }
            }
        }
        return reminders;
    }

    @Override
    public ReminderType getReminder(String reminderId)
    {
        ReminderType reminder = null;
        synchronized (m_data)
        {
            for (ReminderType reminderIter : m_data)
            {
                // Returns the first reminder whose id equals the argument, or null when none does.
                if (reminderIter.getId().equals(reminderId))
                {
                    reminder = reminderIter;
                    break;
                }
            }

            return reminder;
        }
    }

    @Override
    public Collection<ReminderType> getReminders(EnumSet<ReminderStatus> reminderStatuses)
    {
        Collection<ReminderType> reminders;
        synchronized (m_data)
        {
            reminders = new ArrayList<>();

            // A null status set yields an empty list, not every reminder.
            if (reminderStatuses != null)
            {
                for (ReminderType reminder : m_data)
                {
                    if (reminder != null)
                    {
                        // New and Registered both map to Active, while Ended maps to null, so
                        // ended reminders are never returned.
                        ReminderStatus reminderStatus = reminder.getStatusOuter();

                        if (reminderStatus != null && reminderStatuses.contains(reminderStatus))
                        {
                            reminders.add(reminder);
                        }
                    }
                }
            }

        }

        return reminders;
    }

    @Override
    public Collection<ReminderType> getAllReminders() {
        Collection<ReminderType> reminders;
        synchronized (m_data)
        {
            // Returns a copy, so callers can iterate over it or change it without holding the
            // lock.
            reminders = new ArrayList<>(m_data);
        }
        return reminders;
    }

    @Override
    public boolean setReminderAsEnded(ReminderType reminder, ReminderEndReason reminderEndReason)
    {
        boolean result;
        synchronized (m_data)
        {
            reminder.setEnded(reminderEndReason);
            //Don't need to update, since the remove will update the DB
            result = removeReminder(reminder);
        }
        return result;
    }

    @Override
    public boolean setReminderAsTriggered(ReminderType reminder)
    {
        boolean result;
        synchronized (m_data)
        {
            reminder.setTriggered();
            // update runs while m_data is locked, so a subclass's DB write happens inside this
            // lock.
            result = update(reminder);
        }
        return result;
    }

    @Override
    public boolean setReminderAsSnoozed(ReminderType reminder, ITrigger newTrigger)
    {
        boolean result;
        synchronized (m_data)
        {
            reminder.snooze(newTrigger);
            result = update(reminder);
        }
        return result;
    }

    /**
     * Update an existing reminder in DB.
     * Should be override by derived classes and implement for the persistence implementation.
     * @param reminder
     * @return true if successful. Default is always true.
     */
    protected boolean update(ReminderType reminder) {
        return true;
    }
}
