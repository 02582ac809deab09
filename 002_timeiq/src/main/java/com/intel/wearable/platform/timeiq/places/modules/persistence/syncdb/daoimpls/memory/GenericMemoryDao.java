/*
 * Keeps objects of one class in an in-process map keyed by object id, under the same
 * IGenericDaoImpl contract as the file dao. Single writes check the key and change the map under
 * m_lock, so adding an existing id gives ALREADY_EXISTS and updating or deleting a missing id
 * gives NO_SUCH_ELEMENT. Batch add and delete validate the whole list first and change nothing if
 * any item fails. Each result is a RetCode wrapped in a NonBlockFuture built after the work is
 * done, and userId never selects rows.
 */
package com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.memory;

import com.intel.wearable.platform.timeiq.common.logger.placeslogger.LOG_LEVEL;
import com.intel.wearable.platform.timeiq.common.logger.placeslogger.TSOLoggerPlaces;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.DataBaseControl;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IDBSourceDefinition;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.dblayer.sync.NonBlockFuture;
import com.intel.wearable.platform.timeiq.dbobjects.DBObjectWithOperation;
import com.intel.wearable.platform.timeiq.dbobjects.DBResponse;
import com.intel.wearable.platform.timeiq.dbobjects.QueryResult;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOBaseDBObject;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOSyncDbObject;
import com.intel.wearable.platform.timeiq.dbobjects.places.visit.DBVisit;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.protocol.response.RetCode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class GenericMemoryDao<T extends ITSOBaseDBObject> implements IGenericDaoImpl<T> {

	private DataBaseControl					m_DBControl	= DataBaseControl.NA;
	/**
	 * The key is getObjectId() of the stored object, so there is at most one object per id. An
	 * update replaces the value and keeps its position in insertion order.
	 */
	private Map<String, T>					m_dbInMem;
	private Class<T>						m_deserializeClass;
	/**
	 * Guards check-then-act pairs (containsKey followed by put or remove) and batch validation.
	 * The synchronized map on its own only makes each single call atomic.
	 */
	private Object							m_lock=new Object();


	public GenericMemoryDao(IDBSourceDefinition idbSourceDefinition, Class<T> tClass) {
		this.m_DBControl = idbSourceDefinition.getDbControl(tClass);
		// Kept in insertion order, as the file and SQL daos return rows: readers such as place
		// detection take the stored samples as sorted by time.
		m_dbInMem = Collections.synchronizedMap(new LinkedHashMap<String, T>());
		m_deserializeClass = tClass;
	}

	@Override
	public List<T> getAllObjectsByUserId(String userId) throws TSODBException {
		// Builds a new list in one synchronized toArray call on the map's values view, so a
		// concurrent write cannot break the copy. The list is the caller's to change, but the
		// objects in it are the stored ones.
		List<T> retCollection = new ArrayList<>(m_dbInMem.values());
		return retCollection;
	}

	@Override
	public T getObjectById(String userId, String objectId) throws TSODBException {
		T retObj = null;
		// A null id returns null without touching the map. The containsKey and get pair runs under
		// m_lock, so a delete cannot come between them.
		if (objectId != null) {
			synchronized (m_lock) {
				if (m_dbInMem.containsKey(objectId)) {
					retObj = m_dbInMem.get(objectId);
				}
			}
		}
		return retObj;
	}

	@Override
	public Future<QueryResult<DBResponse>> updateObject(T t) throws TSODBException {
		checkTime(t);
		RetCode retCode = RetCode.FAILED;
		// A null object gives FAILED. The map is only written when the id is already present, so
		// an update never inserts a new entry.
		if (t != null) {
			String objectId = t.getObjectId();
			synchronized (m_lock) {
				if (m_dbInMem.containsKey(objectId)) {
					m_dbInMem.put(objectId, t);
					retCode = RetCode.SUCCESS;
				} else {
					retCode = RetCode.NO_SUCH_ELEMENT;
				}
			}

		}
		return new NonBlockFuture(new QueryResult<DBResponse>(new DBResponse(retCode)));
	}

	// Debug hook: prints when a visit with one specific start time passes through
	private void checkTime(T t) {
		if (t instanceof DBVisit) {
			DBVisit v = (DBVisit) t;
			if (v.getStartTime() == 1426408429950l) {
				System.out.println("here");
			}
		}
	}

	@Override
	public Future<QueryResult<DBResponse>> addObjects(List<T> list) throws TSODBException {
		RetCode retCode = RetCode.FAILED;
		if (list != null) {
			synchronized (m_lock) {
				// Validation and putAll run under one lock hold, so no other add can insert a
				// checked id in between. If any id already exists nothing is added: adding ids a
				// and b when b is stored leaves the map unchanged and returns ALREADY_EXISTS.
				Map<String, T> objectsById = validateAndGetMapOnAdd(list);
				if (objectsById != null) {
					m_dbInMem.putAll(objectsById);
					retCode = RetCode.SUCCESS;
				} else {
					retCode = RetCode.ALREADY_EXISTS;
				}
			}
		}
		return new NonBlockFuture(new QueryResult<DBResponse>(new DBResponse(retCode)));
	}

	@Override
	public Future<QueryResult<DBResponse>> addObject(T t) throws TSODBException {
		checkTime(t);
		RetCode retCode = RetCode.FAILED;
		if (t != null) {
			synchronized (m_lock) {
				if (m_dbInMem.containsKey(t.getObjectId())) {
					retCode = RetCode.ALREADY_EXISTS;
				} else {
					m_dbInMem.put(t.getObjectId(), t);
					retCode = RetCode.SUCCESS;
				}
			}
		}
		return new NonBlockFuture(new QueryResult<DBResponse>(new DBResponse(retCode)));
	}

	@Override
	public Future<QueryResult<DBResponse>> deleteObject(T t) throws TSODBException {
		RetCode retCode = RetCode.FAILED;
		if (t != null) {
			synchronized (m_lock) {
				String objectId = t.getObjectId();
				if (m_dbInMem.containsKey(objectId)) {
					m_dbInMem.remove(objectId);
					retCode = RetCode.SUCCESS;
				} else {
					retCode = RetCode.NO_SUCH_ELEMENT;
				}
			}
		}
		return new NonBlockFuture(new QueryResult<DBResponse>(new DBResponse(retCode)));
	}

	@Override
	public Future<QueryResult<DBResponse>> deleteObjects(List<T> list) throws TSODBException {
		RetCode retCode = RetCode.FAILED;
		if (list != null) {
			synchronized (m_lock) {
				// Every id must be present before any is removed, so a list with one unknown id
				// deletes nothing and returns NO_SUCH_ELEMENT. An empty list passes and returns
				// SUCCESS.
				if (validateExist(list)) {
					for (T obj : list) {
						m_dbInMem.remove(obj.getObjectId());
					}
					retCode = RetCode.SUCCESS;
				} else {
					retCode = RetCode.NO_SUCH_ELEMENT;
				}
			}
		}
		return new NonBlockFuture(new QueryResult<DBResponse>(new DBResponse(retCode)));
	}

	
	@Override
	public Future<QueryResult<DBResponse>> deleteAllObjectsByUserId(String userId) throws TSODBException {
		synchronized (m_lock) {
			// Clears every object whatever the userId, and reports SUCCESS even when the map was
			// already empty.
			m_dbInMem.clear();
			return new NonBlockFuture(new QueryResult<DBResponse>(new DBResponse(RetCode.SUCCESS)));
		}
	}

	@Override
	public Future<QueryResult<DBResponse>> multiTransaction(List<DBObjectWithOperation<T>> dbObjects) throws TSODBException {
		// Unlike the batch methods, this runs each step through the single-object methods, each of
		// which takes m_lock on its own. Other threads can therefore act between steps, and
		// earlier steps stay applied when a later one fails.
		RetCode retCode = RetCode.FAILED;
		if (dbObjects != null) {
			Future<QueryResult<DBResponse>> queryResultFuture = null;
			for (DBObjectWithOperation<T> dbObjectWithOperation : dbObjects) {
				switch (dbObjectWithOperation.getOperation()) {
				case DELETE:
					queryResultFuture = deleteObject(dbObjectWithOperation.getObject());
					break;
				case UPDATE:
					queryResultFuture = updateObject(dbObjectWithOperation.getObject());
					break;
				case CREATE:
					queryResultFuture = addObject(dbObjectWithOperation.getObject());
					break;
				}
				if (queryResultFuture != null) {
					try {
						// The futures from the methods here are built from a finished result, so
						// get() returns at once. The first non-SUCCESS code ends the loop and is
						// returned.
						retCode = queryResultFuture.get().getResult().getRetCode();
						if (retCode == RetCode.SUCCESS) {
							continue;
						} else {
							return new NonBlockFuture(new QueryResult<DBResponse>(new DBResponse(retCode)));
						}
					} catch (InterruptedException e) {
						TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, this.getClass().getName(), "memory multiTransaction Failed On Operation", e);
					} catch (ExecutionException e) {
						TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, this.getClass().getName(), "memory multiTransaction Failed On Operation", e);
					}
				}
			}
		}
		// After the loop, retCode is the last step's code: SUCCESS when all steps passed, or
		// FAILED for a null or empty list.
		return new NonBlockFuture(new QueryResult<DBResponse>(new DBResponse(retCode)));
	}

	@Override
	public List<T> getAllAfterTimeStamp(String userId, long timeStamp) throws TSODBException {
		List<T> retCol = new ArrayList<>();
		// Works on the copied list, so the filter runs without holding any lock. Rows that do not
		// implement ITSOSyncDbObject are never returned, and the timestamp bound is inclusive.
		List<T> allObjectsByUserId = getAllObjectsByUserId(userId);

		for (T obj : allObjectsByUserId) {
			if (obj instanceof ITSOSyncDbObject) {
				ITSOSyncDbObject syncDbObject = (ITSOSyncDbObject) obj;
				if (syncDbObject.getModificationTimeStamp() >= timeStamp) {
					retCol.add(obj);
				}
			}
		}
		return retCol;
	}

	@Override
	public List<T> getObjectsByIds(String userId, List<String> idList) throws TSODBException {
		List<T> retCol = new ArrayList<>();
		// Unlike the file dao, results follow idList order, and an id listed twice yields its
		// object twice. Ids not stored are skipped, and a null list gives an empty result.
		if (idList != null) {
			synchronized (m_lock) {
				for (String id : idList) {
					if (m_dbInMem.containsKey(id)) {
						retCol.add(m_dbInMem.get(id));
					}
				}
			}
		}
		return retCol;
	}

	@Override
	public DataBaseControl getDBControl() {
		return m_DBControl;
	}

	@Override
	public Class<T> getDeserializeClass() {
		return m_deserializeClass;
	}

	/**
	 * Called from addObjects with m_lock held. Returns the objects keyed by id in list order, or
	 * null as soon as one id is already stored.
	 */
	private Map<String, T> validateAndGetMapOnAdd(List<T> list) {
		Map<String, T> retMap = new LinkedHashMap<>();
		for (T obj : list) {
			if (m_dbInMem.containsKey(obj.getObjectId())) {
				return null;
			}
			// An id repeated within the list is not rejected: the later object replaces the
			// earlier one, so adding two objects with id a stores only the second.
			retMap.put(obj.getObjectId(), obj);
		}
		return retMap;
	}

	/**
	 * Called with m_lock held. Returns true for an empty list and false at the first id missing
	 * from the map; an id listed twice passes and is removed once.
	 */
	private boolean validateExist(List<T> list) {
		for (T obj : list) {
			if (!m_dbInMem.containsKey(obj.getObjectId())) {
				return false;
			}
		}
		return true;
	}

}
