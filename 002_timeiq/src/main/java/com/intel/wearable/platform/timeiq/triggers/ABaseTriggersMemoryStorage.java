/*
 * Holds triggers in an in-memory list and serves lookup, removal, status filtering and grouping by
 * listener id. Public methods lock on the list itself, and the NonSynchronized variants expect the
 * caller to hold that lock already. Adds do not check ids, so duplicates can exist and getTrigger
 * returns the first match. Marking a trigger as triggered calls the update hook, which does
 * nothing here and is overridden to persist the change.
 */
package com.intel.wearable.platform.timeiq.triggers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;

public abstract class ABaseTriggersMemoryStorage<TriggerType extends BaseTriggerInner> implements IBaseTriggersStorage<TriggerType> {

  /**
   * Protected so that a subclass can replace the list, as the persistent storage does with the
   * rows it loads.
   */
  protected ArrayList<TriggerType> m_data = new ArrayList<>();

  public ABaseTriggersMemoryStorage() {
  }

  @Override
  public boolean addTrigger(TriggerType trigger) {
    boolean success = false;
    synchronized (m_data) {
      success = m_data.add(trigger);
    }
    return success;
  }

  @Override
  public TriggerType getTrigger(String triggerId) {
    TriggerType trigger = null;
    synchronized (m_data) {
      // Linear scan by id. The first match wins, and null is returned when nothing matches.
      for (TriggerType triggerIter : m_data) {
        if (triggerIter.getId().equals(triggerId)) {
          trigger = triggerIter;
          break;
        }
      }
      return trigger;
    }
  }

  @Override
  public boolean setTriggerAsTriggered(TriggerType trigger) {
    boolean result = false;
    synchronized (m_data) {
      // Only an active, non-null trigger is changed; in any other case this returns false and
      // nothing is touched.
      result = ((trigger != null) && (trigger.isActive()));
      if (result) {
        trigger.setTriggered();
        // The hook's result is ignored, so the in-memory state stays triggered even if update
        // reports failure.
        update(trigger);
      }
    }
    return result;
  }

  @Override
  public boolean setTriggerAsEnded(TriggerType trigger) {
    boolean result;
    synchronized (m_data) {
            // The trigger is marked ended before removal, even if it is not stored. removeTrigger
            // is virtual, so a subclass's override (a database delete) runs here.
            trigger.setEnded();
      result = removeTrigger(trigger);
    }
    return result;
  }

  @Override
  public boolean removeTrigger(TriggerType trigger) {
    boolean success = false;
    synchronized (m_data) {
      success = removeTriggerNonSynchronized(trigger);
    }
    return success;
  }

  /**
   * The caller must hold the m_data lock. List.remove matches by equals and drops only the first
   * occurrence.
   */
  protected boolean removeTriggerNonSynchronized(TriggerType trigger) {
    boolean success = false;
    if (null != trigger) {
      success = m_data.remove(trigger);
    }
    return success;
  }

  @Override
  public boolean removeTriggers(Collection<TriggerType> toRemove) {
    boolean success;
    synchronized (m_data) {
      success = removeTriggersNonSynchronized(toRemove);
    }
    return success;
  }

  @Override
  public boolean removeAllTriggers(String listenerId) {
    boolean success;
    // Matches are collected first because removing from m_data while iterating it would throw
    // ConcurrentModificationException.
    ArrayList<TriggerType> triggersToRemove = new ArrayList<>();
    synchronized (m_data) {
      for (TriggerType trigger : m_data) {
        if (trigger.getListenerId().equals(listenerId)) {
          triggersToRemove.add(trigger);
        }
      }
      success = removeTriggersNonSynchronized(triggersToRemove);
    }
    return success;
  }

  /**
   * Tries every item even after a failure and returns the AND of the results; an empty collection
   * gives true. For example, removing three triggers when the second is absent gives false, but
   * the first and third are gone.
   */
  public boolean removeTriggersNonSynchronized(Collection<TriggerType> toRemove) {
    boolean success = true;
    for (TriggerType trigger : toRemove) {
      success &= removeTriggerNonSynchronized(trigger);
    }
    return success;
  }

  @Override
  public Collection<TriggersListenerList<TriggerType>> splitToListeners(Collection<TriggerType> triggers) {
    // Groups by listener id in a HashMap, so group order is unspecified. For example t1(A), t2(B),
    // t3(A) gives A:[t1,t3] and B:[t2]. A null input gives an empty collection.
    HashMap<String, TriggersListenerList<TriggerType>> results = new HashMap<>();

    if (triggers != null) {
      for (TriggerType trigger : triggers) {
        String listenerId = trigger.getListenerId();
        TriggersListenerList<TriggerType> groupList = results.get(listenerId);
        if (groupList == null) {
          groupList = new TriggersListenerList<>(listenerId);
          results.put(listenerId, groupList);
        }
        groupList.add(trigger);
      }
    }

    return results.values();
  }

  @Override
  public Collection<TriggerType> getTriggers(String listenerId, EnumSet<TriggerStatus> triggerStatuses) {
    Collection<TriggerType> triggers = new ArrayList<>();

    // A null status set yields an empty result, not every trigger.
    if (triggerStatuses != null) {
      synchronized (m_data) {
        for (TriggerType trigger : m_data) {
          if(null == trigger){
            continue;
          }
          if (trigger.getListenerId().equals(listenerId)) {
            TriggerStatus triggerStatus = trigger.getStatusOuter();
            // Triggers without an outer status never match.
            if (triggerStatus != null && triggerStatuses.contains(triggerStatus)) {
              triggers.add(trigger);
            }
          }
        }
      }
    }

    return triggers;
  }

  @Override
  public Collection<TriggerType> getAllTriggersByStatus(EnumSet<TriggerStatus> triggerStatuses) {
    Collection<TriggerType> triggers = new ArrayList<>();

    if (triggerStatuses != null) {
      synchronized (m_data) {
        for (TriggerType trigger : m_data) {
          if(null == trigger){
            continue;
          }
          TriggerStatus triggerStatus = trigger.getStatusOuter();
          if (triggerStatus != null && triggerStatuses.contains(triggerStatus)) {
            triggers.add(trigger);
          }
        }
      }
    }

    return triggers;
  }

  @Override
  public Collection<TriggerType> getAllTriggers(String listenerId) {
    ArrayList<TriggerType> triggersAtGroup = new ArrayList<>();
    synchronized (m_data) {
      for (TriggerType trigger : m_data) {
        if (trigger.getListenerId().equals(listenerId)) {
          triggersAtGroup.add(trigger);
        }
      }
    }
    return triggersAtGroup;
  }

  @Override
  public Collection<TriggerType> getAllTriggers() {
    ArrayList<TriggerType> res;
    synchronized (m_data) {
      // Returns a copy, so callers can iterate outside the lock.
      res = new ArrayList<>(m_data);
    }
    return res;
  }

  @Override
  public boolean isEmpty() {
    boolean res;
    synchronized (m_data) {
      res = m_data.isEmpty();
    }
    return res;
  }

  /**
   * Called under the m_data lock from setTriggerAsTriggered; this base version always reports
   * success without doing anything.
   */
  protected boolean update(TriggerType trigger) {
    boolean result = true;
    return result;
  }
}
