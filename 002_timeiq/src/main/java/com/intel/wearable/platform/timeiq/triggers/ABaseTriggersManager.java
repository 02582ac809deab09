/*
 * Tracks the life of triggers held in a storage object: it adds, removes, ends and fires them, and
 * tells a lifecycle listener about each add, remove, end or fire that the storage accepts. Every
 * storage access and callback runs under one static lock, so it is shared by all instances of all
 * subclasses. start must run before the other calls, since it is the only place the listeners are
 * set. Subclasses react through onTriggerAdded and onTriggerSetAsTriggered. Fired triggers reach
 * the managers listener one at a time through delayTrigger, or go back to the caller in bulk
 * through setAsTriggered, grouped by listener id.
 */
package com.intel.wearable.platform.timeiq.triggers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Timer;
import java.util.TimerTask;

public abstract class ABaseTriggersManager<StorageType extends IBaseTriggersStorage<TriggerType>, TriggerType extends ITriggerInner> implements IBaseTriggersManager<TriggerType>
{
  /**
   * Delay in milliseconds given to Timer.schedule in delayTrigger.
   */
  private static final long DELAY_TRIGGER_TIME = 10;

  /**
   * Static, so every manager instance waits on this same monitor, whatever its storage.
   */
  private static final Object m_lock = new Object();
  /**
   * Assigned only in start, so any add, remove, end or fire that reaches it before start fails
   * with a NullPointerException.
   */
  private ITriggerLifeCycleListener m_triggerLifeCycleListener;
  protected StorageType m_triggerStorage;
  protected IManagersListener m_triggerListener;

  protected ABaseTriggersManager(StorageType triggerStorage)
  {
    m_triggerStorage = triggerStorage;
  }

  @Override
  public boolean addTrigger(TriggerType trigger)
  {
    boolean success;
    synchronized (m_lock)
    {
      success = m_triggerStorage.addTrigger(trigger);
      trigger.setRegistered();
      if (success)
      {
        m_triggerLifeCycleListener.onTriggerRegistered(trigger);
        // The subclass hook decides the result, so a false here returns false even though the
        // trigger is already stored and the listener has been told.
        success = onTriggerAdded(trigger);
      }
    }
    return success;
  }

  protected abstract boolean onTriggerAdded(final TriggerType trigger);

  @Override
  public void start(IManagersListener triggerListener, ITriggerLifeCycleListener triggerLifeCycleListener)
  {
    m_triggerListener = triggerListener;
    m_triggerLifeCycleListener = triggerLifeCycleListener;
  }

  @Override
  public boolean removeTrigger(TriggerType trigger)
  {
    boolean success = false;
    synchronized (m_lock)
    {
      if (null != trigger)
      {
        success = m_triggerStorage.removeTrigger(trigger);
        if (success)
        {
          m_triggerLifeCycleListener.onTriggerRemoved(trigger);
        }
        // Runs even when the storage had nothing to remove, so the subclass cancels its own state
        // either way.
        cancelTrigger(trigger);
      }
    }

    return success;
  }


  @Override
  public void removeAllTriggers(String listenerId)
  {
    synchronized (m_lock)
    {
      // Taken before the removal so that the triggers can still be cancelled after storage drops
      // them. No lifecycle removal event is sent on this path.
      Collection<TriggerType> triggers = m_triggerStorage.getAllTriggers(listenerId);
      m_triggerStorage.removeAllTriggers(listenerId);
      for (TriggerType trigger : triggers)
      {
        cancelTrigger(trigger);
      }
    }
  }

  @Override
  public TriggerType getTrigger(String triggerId)
  {
    TriggerType trigger;
    synchronized (m_lock)
    {
      trigger = m_triggerStorage.getTrigger(triggerId);
    }
    return trigger;
  }

  @Override
  public Collection<TriggerType> getAllTriggers(String listenerId)
  {
    Collection<TriggerType> allTriggers;
    synchronized (m_lock)
    {
      allTriggers = m_triggerStorage.getAllTriggers(listenerId);
    }
    return allTriggers;
  }

  @Override
  public Collection<TriggerType> getTriggers(String listenerId, EnumSet<TriggerStatus> triggerStatuses){
    Collection<TriggerType> triggers;
    synchronized (m_lock)
    {
      triggers = m_triggerStorage.getTriggers(listenerId, triggerStatuses);
    }
    return triggers;
  }

  @Override
  public boolean setTriggerAsEnded(TriggerType trigger)
  {
    boolean success;
    synchronized (m_lock)
    {
      success = m_triggerStorage.setTriggerAsEnded(trigger);
      if (success)
      {
        m_triggerLifeCycleListener.onTriggerEnded(trigger);
      }
    }
    return success;
  }


  // Marks the trigger as triggered and notifies its listener after a short delay on a timer thread.
  protected void delayTrigger(final String triggerId)
  {
    final Timer t = new Timer();
    t.schedule(new TimerTask()
    {
      @Override
      public void run()
      {
        // This task is the timer's only one; cancelling here lets its thread end after this run.
        t.cancel();
        synchronized (m_lock)
        {
          // Looked up by id when the task runs, not when it is scheduled. If the trigger was
          // removed during the delay the lookup can give null, and the memory storage then returns
          // false, so nothing fires.
          TriggerType trigger = m_triggerStorage.getTrigger(triggerId);
          if (m_triggerStorage.setTriggerAsTriggered(trigger))
          {
            m_triggerLifeCycleListener.onTriggerTriggered(trigger);
            onTriggerSetAsTriggered(trigger);
            ArrayList<TriggerType> triggersArrayList = new ArrayList<>();
            triggersArrayList.add(trigger);
            // Wrapping the single trigger lets it reuse the storage grouping, which yields one
            // group for its listener id.
            Collection<TriggersListenerList<TriggerType>> splitTriggers = m_triggerStorage.splitToListeners(triggersArrayList);
            m_triggerListener.onTrigger(splitTriggers);
          }
        }
      }
    }, DELAY_TRIGGER_TIME);
  }

  /**
   * Returns one group per input group, holding only the triggers that storage accepted as newly
   * triggered; a null input gives null. For example, listener A with active t1 and inactive t2
   * gives group A with only t1. A group whose triggers all fail is still returned, empty.
   */
  protected Collection<TriggersListenerList<TriggerType>> setAsTriggered(Collection<TriggersListenerList<TriggerType>> triggers)
  {
    Collection<TriggersListenerList<TriggerType>> newTriggers = null;
    if (triggers != null)
    {
      newTriggers = new ArrayList<>();
      synchronized (m_lock)
      {
        for (TriggersListenerList<TriggerType> listenerTriggers : triggers)
        {
          Collection<TriggerType> listenerTriggersList = listenerTriggers.getList();
          TriggersListenerList<TriggerType> newListenerTriggers = new TriggersListenerList<>(listenerTriggers.getListenerId());
          if (listenerTriggersList != null)
          {
            for (TriggerType trigger : listenerTriggersList)
            {
              if (m_triggerStorage.setTriggerAsTriggered(trigger))
              {
                m_triggerLifeCycleListener.onTriggerTriggered(trigger);
                onTriggerSetAsTriggered(trigger);
                newListenerTriggers.add(trigger);
              }
            }
          }
          newTriggers.add(newListenerTriggers);
        }
      }
    }
    return newTriggers;
  }

  protected abstract void onTriggerSetAsTriggered(TriggerType trigger);

  @Override
  public void onDestroy()
  {
    cancelAllTriggers();
  }

  private void cancelAllTriggers()
  {
    synchronized (m_lock)
    {
      // The call without a listener id covers every listener's triggers.
      Collection<TriggerType> allTriggers = m_triggerStorage.getAllTriggers();
      for (TriggerType trigger : allTriggers)
      {
        cancelTrigger(trigger);
      }
    }
  }

}
