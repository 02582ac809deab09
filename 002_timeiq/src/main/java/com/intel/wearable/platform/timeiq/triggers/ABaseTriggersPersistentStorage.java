/*
 * Extends the memory storage so that each change is also written to a database DAO chosen by the
 * subclass's class type. All stored triggers are loaded when it is built. DAO calls are serialized
 * on the DAO object. Deletes block on the future the DAO returns, and count only when the result
 * code is SUCCESS. Memory removal follows only the database deletes that succeeded.
 */
package com.intel.wearable.platform.timeiq.triggers;

import com.intel.wearable.platform.timeiq.dblayer.DaoFactory;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.dbobjects.DBResponse;
import com.intel.wearable.platform.timeiq.dbobjects.QueryResult;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.protocol.response.RetCode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ExecutionException;

public abstract class ABaseTriggersPersistentStorage<TriggerType extends BaseTriggerInner> extends ABaseTriggersMemoryStorage<TriggerType> {

  /**
   * Field initializers run inside the constructor, before subclass fields are set, so getClassType
   * must not depend on subclass instance state.
   */
  private Class<TriggerType> m_type = getClassType();
  /**
   * Depends on m_type being initialized first, which the field order ensures.
   */
  private final IGenericDaoImpl<TriggerType> m_db = (IGenericDaoImpl<TriggerType>) DaoFactory.getDaoBySourceType(m_type);

  protected abstract Class<TriggerType> getClassType();

  public ABaseTriggersPersistentStorage(){
    try {
      // On a null result or a database error the storage keeps its empty list.
      ArrayList<TriggerType> data = (ArrayList<TriggerType>)m_db.getAllObjectsByUserId(null);
      if(data != null){
        m_data = data;
      }
    } catch (TSODBException e) {
      e.printStackTrace();
    }
  }

  @Override
  public boolean addTrigger(TriggerType trigger) {
    boolean retVal = false;
    try {
      // Memory first; if the database add throws, the memory entry is undone so both stay in step.
      retVal = (super.addTrigger(trigger));
      synchronized (m_db) {
        m_db.addObject(trigger);
      }
    } catch (TSODBException e) {
      e.printStackTrace();
      if (retVal) {
        super.removeTrigger(trigger);
      }
      retVal = false;
    }
    return retVal;
  }

  @Override
  public boolean removeTrigger(TriggerType trigger) {
    boolean retVal = false;
    try {
      synchronized (m_db) {
        // get() blocks until the delete completes. Memory is touched only on SUCCESS, so a failed
        // database delete leaves the trigger in memory.
        retVal = m_db.deleteObject(trigger).get().getResult().getRetCode().equals(RetCode.SUCCESS);
      }
      if(retVal){
        retVal = super.removeTrigger(trigger);
      }
    } catch (TSODBException e) {
      e.printStackTrace();
      retVal = false;
    } catch (InterruptedException e) {
      e.printStackTrace();
      retVal = false;
    } catch (ExecutionException e) {
      e.printStackTrace();
      retVal = false;
    }
    return retVal;
  }

  @Override
  public boolean removeTriggers(Collection<TriggerType> toRemove) {
    boolean retVal = false;
    try {
      Collection<TriggerType> removed = new ArrayList<TriggerType>();
      synchronized (m_db) {
        for (TriggerType trigger : toRemove) {
          if (m_db.deleteObject(trigger).get().getResult().getRetCode().equals(RetCode.SUCCESS)) {
            removed.add(trigger);
          }
        }
      }
      // Only the triggers deleted from the database leave memory. The result is true only if every
      // requested trigger was deleted; for example, two of three gives false, with those two
      // removed.
      retVal = super.removeTriggers(removed) && removed.size() == toRemove.size();
    } catch (TSODBException e) {
      e.printStackTrace();
      retVal = false;
    } catch (InterruptedException e) {
      e.printStackTrace();
      retVal = false;
    } catch (ExecutionException e) {
      e.printStackTrace();
      retVal = false;
    }
    return retVal;
  }

  @Override
  public boolean removeAllTriggers(String listenerId) {
    boolean success;
    Collection<TriggerType> allTriggers = getAllTriggers(listenerId);
    success = removeTriggers(allTriggers);
    // The memory sweep in super runs only when every delete succeeded, because of short-circuit
    // evaluation; triggers whose delete failed stay in memory.
    return success && super.removeAllTriggers(listenerId);
  }

  @Override
  protected boolean update(TriggerType trigger) {
    boolean result = false;
    try{
      synchronized (m_db) {
        QueryResult<DBResponse> localRes = m_db.updateObject(trigger).get();
        result = localRes.getResult().getRetCode().equals(RetCode.SUCCESS);
      }
    }
    catch (Exception e){
      e.printStackTrace();
    }
    return result;
  }

  /**
   * Reads straight from the database and bypasses the in-memory list.
   */
  TriggerType getTriggerDebug(String triggerId) throws TSODBException {
    TriggerType trigger;
    synchronized (m_db) {
      trigger = m_db.getObjectById(null, triggerId);
    }
    return trigger;
  }

}
