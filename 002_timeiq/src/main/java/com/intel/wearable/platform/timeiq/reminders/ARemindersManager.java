/*
 * Gives reminder managers a base that passes each call unchanged to one storage object supplied at
 * construction, so every rule about locking, persistence and status lives in that storage.
 * Subclasses fix the storage and reminder types through the two type parameters and reach the
 * storage through the protected field.
 */
package com.intel.wearable.platform.timeiq.reminders;

import com.intel.wearable.platform.timeiq.api.reminders.ReminderEndReason;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderStatus;
import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;

import java.util.Collection;
import java.util.EnumSet;

public abstract class ARemindersManager<StorageType extends IRemindersStorage<ReminderType>, ReminderType extends IReminderInner>
        implements IBaseRemindersManager<ReminderType>
{
    /**
     * Set only by the constructor and used by every method below.
     */
    protected StorageType m_reminderStorage;

    protected ARemindersManager(StorageType reminderStorage)
    {
        m_reminderStorage = reminderStorage;
    }

    //*************************************************************************
    // IBaseRemindersManager implementations

    @Override
    public boolean addReminder(ReminderType reminder)
    {
        return m_reminderStorage.addReminder(reminder);
    }

    @Override
    public boolean removeReminder(ReminderType reminder)
    {
        return m_reminderStorage.removeReminder(reminder);
    }

    @Override
    public boolean removeReminders(Collection<ReminderType> reminders)
    {
        return m_reminderStorage.removeReminders(reminders);
    }

    @Override
    public boolean removeAllReminders()
    {
        return m_reminderStorage.removeAllReminders();
    }

    @Override
    public Collection<ReminderType> getRemindersOfTriggers(Collection<ITrigger> triggers)
    {
        return m_reminderStorage.getRemindersOfTriggers(triggers);
    }

    @Override
    public ReminderType getReminder(String reminderId)
    {
        return m_reminderStorage.getReminder(reminderId);
    }

    @Override
    public Collection<ReminderType> getReminders(EnumSet<ReminderStatus> reminderStatuses)
    {
        return m_reminderStorage.getReminders(reminderStatuses);
    }

    /**
     * With ARemindersMemoryStorage as the storage, ending a reminder also removes it, so it no
     * longer appears in later queries.
     */
    @Override
    public boolean setReminderAsEnded(ReminderType reminder, ReminderEndReason reminderEndReason)
    {
        return m_reminderStorage.setReminderAsEnded(reminder, reminderEndReason);
    }

    /**
     * With ARemindersMemoryStorage, the status is changed in place on the given object before it
     * is persisted, so callers see the new status on their own reference.
     */
    @Override
    public boolean setReminderAsTriggered(ReminderType reminder)
    {
        return m_reminderStorage.setReminderAsTriggered(reminder);
    }

    @Override
    public boolean setReminderAsSnoozed(ReminderType reminder, ITrigger newTrigger)
    {
        return m_reminderStorage.setReminderAsSnoozed(reminder, newTrigger);
    }

    @Override
    public Collection<ReminderType> getAllReminders() {
        return m_reminderStorage.getAllReminders();
    }
}
