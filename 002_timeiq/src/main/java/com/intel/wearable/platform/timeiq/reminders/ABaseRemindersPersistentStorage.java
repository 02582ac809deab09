/*
 * Keeps reminders both in the inherited in-memory list and in a database reached through a DAO
 * chosen by the reminder class. The constructor loads every stored reminder into memory. After
 * that, adds and removals are applied to both stores: ARemindersMemoryStorage does the memory side
 * and this class does the DB side. Status changes made by the base class reach the DB through the
 * overridden update. DAO calls are serialized by locking the DAO object.
 */
package com.intel.wearable.platform.timeiq.reminders;

import com.intel.wearable.platform.timeiq.dblayer.DaoFactory;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.dbobjects.DBResponse;
import com.intel.wearable.platform.timeiq.dbobjects.QueryResult;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.protocol.response.RetCode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutionException;

public abstract class ABaseRemindersPersistentStorage<ReminderType extends BaseReminderInner> extends ARemindersMemoryStorage<ReminderType>
{
    /**
     * Field initializers run before the constructor body, so the class is known and the DAO exists
     * by the time the constructor loads data.
     */
    private Class<ReminderType> m_reminderClass = getReminderClass();
    private final IGenericDaoImpl<ReminderType> m_reminderDao = DaoFactory.getDaoBySourceType(m_reminderClass);

    /**
     * @return the reminder class stored by this storage
     */
    public abstract Class<ReminderType> getReminderClass();

    //*************************** construction *****************************************************
    public ABaseRemindersPersistentStorage()
    {
        try
        {
            // A null user id fetches all stored reminders of this class, and the copy replaces the
            // default empty list; on a DB error the list stays empty.
            List<ReminderType> data = new ArrayList<>(m_reminderDao.getAllObjectsByUserId(null));
            if (data != null)
            {
                m_data = data;
            }
        }
        catch (TSODBException e)
        {
            e.printStackTrace();
        }
    }

    //*************************************************************************
    // IRemindersStorage implementations

    @Override
    public boolean addReminder(ReminderType reminder)
    {
        boolean retVal = false;
        try
        {
            // The memory add runs first because it marks the reminder Registered and stamps its
            // register time, so the row written next already carries that state.
            retVal = super.addReminder(reminder);
            synchronized (m_reminderDao)
            {
                m_reminderDao.addObject(reminder);
            }
        }
        catch (TSODBException e)
        {
            e.printStackTrace();
            retVal = false;
        }

        return retVal;
    }

    @Override
    public boolean removeReminder(ReminderType reminder)
    {
        boolean retVal = false;
        try
        {
            synchronized (m_reminderDao)
            {
                // Blocks on the future returned by the delete until the DB answers; only a SUCCESS
                // return code counts as removed.
                retVal = m_reminderDao.deleteObject(reminder).get().getResult().getRetCode().equals(RetCode.SUCCESS);
            }
            // The value returned is true only if both the in-memory removal and the DB delete
            // above succeeded.
            retVal = super.removeReminder(reminder) && retVal;
        }
        catch (TSODBException e)
        {
            e.printStackTrace();
            retVal = false;
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return retVal;
    }

    @Override
    public boolean removeReminders(Collection<ReminderType> toRemove)
    {
        boolean retVal;
        try
        {
            synchronized (m_reminderDao)
            {
                // Each delete is issued without waiting on its result; the returned value comes
                // only from the in-memory removal below.
                for (ReminderType reminder : toRemove)
                {
                    m_reminderDao.deleteObject(reminder);
                }
            }
            retVal =super.removeReminders(toRemove);
        }
        catch (TSODBException e)
        {
            e.printStackTrace();
            retVal = false;
        }
        return retVal;
    }

    @Override
    public boolean removeAllReminders()
    {
        boolean success;
        Collection<ReminderType> allReminders = getAllReminders();
        // removeReminders deletes each reminder from both DB and memory; the final clear empties
        // memory again, and both steps must succeed to return true.
        success = removeReminders(allReminders);
        return super.removeAllReminders() && success;
    }

    @Override
    protected boolean update(ReminderType reminder)
    {
        boolean result;
        try
        {
            synchronized (m_reminderDao)
            {
                // Called by the base class while it holds the m_data lock, so the lock order is
                // m_data then the DAO; anything but SUCCESS, or any exception, gives false.
                result = m_reminderDao.updateObject(reminder).get().getResult().getRetCode().equals(RetCode.SUCCESS);
            }
        }catch (Exception e){
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    ReminderType getReminderDebug(String reminderId) throws TSODBException {
        ReminderType reminder;
        synchronized (m_reminderDao)
        {
            // Reads straight from the DB with a null user id, skipping the in-memory list.
            reminder = m_reminderDao.getObjectById(null,reminderId);
        }
        return reminder;
    }
}
