package com.intel.wearable.platform.timeiq.events;

import com.intel.wearable.platform.timeiq.common.factory.CommonClassPool;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.dblayer.DaoFactory;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.dbobjects.DBObjectWithOperation;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOBaseDBObject;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.protocol.DBOperation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;

/**
 * Batches create, update and delete operations and writes them after a quiet period. Reads and
 * removeAll run at once and skip the queue, so they do not see operations still waiting.
 */
public class EventsPersistenceUtil {

	private final ITSOLogger logger;
	private static final String TAG = "EVENTS_EventsPersistenceUtil";

	//delay before the queued operations are persisted
	protected long scheduledDelay = 5000;

	/**
	 * These fields are static and shared by every instance.
	 */
	private static ScheduledFuture scheduledPersist;

	private static Object lock;

	private static List<DBObjectWithOperation> objectsToPersist;// list of pairs of objects to persist and operation. which is performed one after then other

	public EventsPersistenceUtil()
	{
		this(CommonClassPool.getTSOLogger());
	}

	public EventsPersistenceUtil(ITSOLogger logger)
	{
		this.logger = logger;
		synchronized (EventsPersistenceUtil.class) {
			if (lock == null) {
				objectsToPersist = new ArrayList<>();
				lock = new Object();
			}
		}
	}

	/**
	 * add object to persistence
	 * using delayed execution to persist so its hope to save some operations
	 */
	public <T extends ITSOBaseDBObject> void addToPersistence(final T object)
	{
		logger.addToLog(false, TAG, "EventsPersistenceUtil.addToPersistence() object = " + object + ", class = " + object.getClass().getName());
		DBObjectWithOperation operation = new DBObjectWithOperation(object, DBOperation.CREATE);
		addToPersistQueue(operation);
	}

	/**
	 * remove object from persistence
	 * using delayed execution to persist so its hope to save some operations
	 */
	public <T extends ITSOBaseDBObject> void removeFromPersistence(final T object)
	{
		logger.addToLog(false, TAG, "EventsPersistenceUtil.removeFromPersistence() object = " + object + ", class = " + object.getClass().getName());
		DBObjectWithOperation operation = new DBObjectWithOperation(object, DBOperation.DELETE);
		addToPersistQueue(operation);
	}

	/**
	 * update object in persistence
	 * using delayed execution to persist so its hope to save some operations
	 */
	public <T extends ITSOBaseDBObject> void updatePersistence(final T object)
	{
		logger.addToLog(false, TAG, "EventsPersistenceUtil.updatePersistence() object = " + object + ", class = " + object.getClass().getName());
		DBObjectWithOperation operation = new DBObjectWithOperation(object, DBOperation.UPDATE);
		addToPersistQueue(operation);
	}

	/**
	 * get all objects by specific class for this user
	 * sync operation
	 */
	public <T extends ITSOBaseDBObject> List<T> getFromPersistence(Class<T> clazz)
	{
		List<T> objectsToReturn;
		try {
			IGenericDaoImpl<T> daoBySourceType = DaoFactory.getDaoBySourceType(clazz);
			// Null means no DAO exists for the class, or a DB error occurred. Callers cannot tell
			// either case from an empty result.
			if (daoBySourceType == null)
				return null;
			logger.addToLog(false, TAG, "EventsPersistenceUtil.getFromPersistence(), class = " + clazz.getName());
			Collection<T> all = daoBySourceType.getAllObjectsByUserId(null);
			objectsToReturn = new ArrayList<>(all);

		} catch (TSODBException e) {
			logger.addToLog(true, TAG, "Caught TSODBException", e);
			return null;

		}
		return objectsToReturn;
	}

	/**
	 * remove all objects by specific class for this user
	 * sync operation
	 */
	public <T extends ITSOBaseDBObject> void removeAllFromPersistence(Class<T> clazz)
	{
		try {
			IGenericDaoImpl<T> daoBySourceType = DaoFactory.getDaoBySourceType(clazz);

			if(daoBySourceType != null){
				logger.addToLog(false, TAG, "EventsPersistenceUtil.removeAllFromPersistence(), class = " + clazz.getName());
				daoBySourceType.deleteAllObjectsByUserId(null);
			}
		} catch (TSODBException e) {
			logger.addToLog(true, TAG, "Caught TSODBException", e);
		}
	}

	/*
	 should be sync with lock , thread safe
	 */
	private void addToPersistQueue(final DBObjectWithOperation operation)
	{
		// Each new operation cancels the pending flush and schedules a new one. The flush
		// therefore runs scheduledDelay ms after the last operation. With operations at 0, 3 and 4
		// s and a 5000 ms delay, one flush runs at 9 s. A steady stream under 5 s apart keeps
		// postponing it.
		synchronized (lock) {
			objectsToPersist.add(operation);

			if (scheduledPersist != null && !scheduledPersist.isCancelled()) {
				//cancel if its was scheduled already
				scheduledPersist.cancel(false);
			}
			scheduledPersist = EventsUtils.submitScheduled(
					new Runnable() {
						@Override
						public void run() {
							executePersist();
						}
					}, scheduledDelay, null
			);
		}
	}

	/*
    should be sync with lock , thread safe
     */
	private void executePersist()
	{
		// The lock is held for all the DB writes, so new operations block until the flush
		// completes.
		synchronized (lock) {

			logger.addToLog(false, TAG, "handling delayed persist with " + objectsToPersist.size() + " operations");
			// Operations are grouped by concrete runtime class, so each DAO gets its own batch as
			// one multiTransaction. Order is kept within a class. Order across classes follows
			// HashMap iteration and is unspecified.
			Map<Class, List<DBObjectWithOperation>> operationsMap = new HashMap<>();
			for (DBObjectWithOperation operation : objectsToPersist) {
				Class<? extends ITSOBaseDBObject> aClass = (Class<? extends ITSOBaseDBObject>) operation.getObject().getClass();

				List<DBObjectWithOperation> operationsOnClass = operationsMap.get(aClass);
				if (operationsOnClass == null) {
					operationsOnClass = new ArrayList<>();
					operationsOnClass.add(operation);

					operationsMap.put(aClass, operationsOnClass);
				} else {
					operationsOnClass.add(operation);
				}
			}

			for (Map.Entry<Class, List<DBObjectWithOperation>> entry : operationsMap.entrySet()) {
				Class aClass = entry.getKey();
				IGenericDaoImpl daoBySourceType = DaoFactory.getDaoBySourceType(aClass);
				try {
					logger.addToLog(false, TAG, "handling delayed persist for " + aClass.getName() + " total operations for this class: " + entry.getValue().size());

					daoBySourceType.multiTransaction(new ArrayList(entry.getValue()));

				} catch (TSODBException e) {
					logger.addToLog(true, TAG, "Caught TSODBException", e);
				}
			}
			logger.addToLog(false, TAG, "finished handling delayed persist");
			// The queue is cleared even when a transaction failed, so those operations are not
			// retried.
			objectsToPersist.clear();

		}
	}

}
