/*
 * Stores objects of one class in the shared file repository singleton and answers every query by
 * reading all stored rows of that class and filtering them in memory. Each write goes straight to
 * the repository with m_deserializeClass naming the class. Its RetCode is then wrapped in a
 * NonBlockFuture that is built only after the work has finished, so the result is already known
 * when the Future is returned. The userId argument takes no part in any query or write; the class
 * alone selects the rows.
 */
package com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.file;

import com.intel.wearable.platform.timeiq.common.db.DBRepositoryFileImpl;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.DataBaseControl;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IDBSourceDefinition;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.dblayer.sync.NonBlockFuture;
import com.intel.wearable.platform.timeiq.dbobjects.DBObjectWithOperation;
import com.intel.wearable.platform.timeiq.dbobjects.DBResponse;
import com.intel.wearable.platform.timeiq.dbobjects.QueryResult;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOBaseDBObject;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOSyncDbObject;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.protocol.DBOperation;
import com.intel.wearable.platform.timeiq.protocol.response.RetCode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

public class GenericFileDao<T extends ITSOBaseDBObject> implements IGenericDaoImpl<T> {
	
	/**
	 * Every instance of this dao uses this same singleton, passing m_deserializeClass on each call
	 * to name the class of rows it means.
	 */
	private DBRepositoryFileImpl m_dbRepositoryFile = DBRepositoryFileImpl.getInstance();
	private Class<T> m_deserializeClass = null;
	private DataBaseControl m_DBControl = DataBaseControl.NA;

	public GenericFileDao(IDBSourceDefinition idbSourceDefinition, Class<T> tClass) {
		m_deserializeClass = tClass;
		this.m_DBControl = idbSourceDefinition.getDbControl(tClass);
		m_dbRepositoryFile = DBRepositoryFileImpl.getInstance();
	}

	@Override
	public List<T> getAllObjectsByUserId(String userId) throws TSODBException {
		return m_dbRepositoryFile.getAll(m_deserializeClass);
	}

	@Override
	public T getObjectById(String userId, String objectId) throws TSODBException {
		// A linear scan over all rows: the first row whose id equals objectId is returned, and
		// null comes back when none match, including on an empty table.
		List<T> all = m_dbRepositoryFile.getAll(m_deserializeClass);
		for(T obj:all){
			if(obj.getObjectId().equals(objectId))
				return obj;
		}
		return null;
	}

	@Override
	public Future<QueryResult<DBResponse>> updateObject(T t) throws TSODBException {
		RetCode retCode = m_dbRepositoryFile.updateTableRow(t, m_deserializeClass);
		return createFutureFromRetCode(retCode);
	}

	@Override
	public Future<QueryResult<DBResponse>> addObjects(List<T> list) throws TSODBException {
		RetCode retCode = m_dbRepositoryFile.persistAll(list, m_deserializeClass);
		return createFutureFromRetCode(retCode);
	}

	@Override
	public Future<QueryResult<DBResponse>> addObject(T t) throws TSODBException {
		RetCode retCode = m_dbRepositoryFile.appendSingleRowData(t, m_deserializeClass);
		return createFutureFromRetCode(retCode);
	}

	@Override
	public Future<QueryResult<DBResponse>> deleteObject(T t) throws TSODBException {
		RetCode retCode = m_dbRepositoryFile.deleteTableRow(t, m_deserializeClass);
		return createFutureFromRetCode(retCode);
	}

	@Override
	public Future<QueryResult<DBResponse>> deleteObjects(List<T> list) throws TSODBException {
		RetCode retCode = m_dbRepositoryFile.deleteAll(list, m_deserializeClass);
		return createFutureFromRetCode(retCode);
	}

	@Override
	public Future<QueryResult<DBResponse>> multiTransaction(List<DBObjectWithOperation<T>> dbObjects) throws TSODBException {
		// Starts as FAILED, so a null or empty list reports FAILED. Each step targets
		// m_deserializeClass, like the single-object methods.
		RetCode retCode=RetCode.FAILED;
		if(dbObjects!=null){
			for(DBObjectWithOperation<T> dbObjectWithOperation:dbObjects){
				DBOperation operation = dbObjectWithOperation.getOperation();
				T dbObject = dbObjectWithOperation.getObject();
				switch(operation){
					case CREATE:
						retCode = m_dbRepositoryFile.appendSingleRowData(dbObject, m_deserializeClass);
						break;
					case UPDATE:
						retCode = m_dbRepositoryFile.updateTableRow(dbObject, m_deserializeClass);
						break;
					case DELETE:
						retCode = m_dbRepositoryFile.deleteTableRow(dbObject, m_deserializeClass);
						break;
					default:
						break;
				}
				// Stops at the first operation that does not return SUCCESS, and steps already
				// applied stay in the file. For example, in a CREATE, UPDATE, DELETE batch whose
				// UPDATE fails, the created row is kept and the DELETE never runs.
				if(retCode!=RetCode.SUCCESS){
					return createFutureFromRetCode(retCode);
				}
			}
		}
		// Reached only when every step succeeded, so this is the last step's SUCCESS, or FAILED
		// when dbObjects was null or empty.
		return createFutureFromRetCode(retCode);
	}

	@Override
	public Future<QueryResult<DBResponse>> deleteAllObjectsByUserId(String userId) throws TSODBException {
		// Deletes every row of the class, whatever the userId. An empty table has nothing to
		// delete and succeeds, as in the memory and SQL daos (deleteAll fails on an empty list).
		List<T> allObjects = m_dbRepositoryFile.getAll(m_deserializeClass);
		RetCode retCode = allObjects.isEmpty() ? RetCode.SUCCESS : m_dbRepositoryFile.deleteAll(allObjects, m_deserializeClass);
		return createFutureFromRetCode(retCode);
	}

	@Override
	public List<T> getAllAfterTimeStamp(String userId, long timeStamp) throws TSODBException {
		List<T> allFromDB = m_dbRepositoryFile.getAll(m_deserializeClass);
		List<T> retList=new ArrayList<T>();
		for(T obj:allFromDB){
			// Rows that are not ITSOSyncDbObject carry no timestamp and are never returned. The
			// bound is inclusive: with timeStamp 1000, a row modified at 1000 is kept and one
			// modified at 999 is dropped.
			if(obj instanceof ITSOSyncDbObject){
				ITSOSyncDbObject synObject=(ITSOSyncDbObject)obj;
				if(synObject.getModificationTimeStamp()>=timeStamp){
					retList.add(obj);
				}
			}
		}
		return retList;
	}

	@Override
	public List<T> getObjectsByIds(String userId, List<String> idList) throws TSODBException {
		List<T> allFromDB = m_dbRepositoryFile.getAll(m_deserializeClass);
		List<T> retList=new ArrayList<T>();
		for(T obj:allFromDB){
			// The result follows stored row order, not idList order. Ids with no stored row are
			// skipped, and an id repeated in idList still yields its row only once.
			if(idList.contains(obj.getObjectId()))
				retList.add(obj);
		}
		return retList;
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
	 * Wraps the code as a DBResponse inside a QueryResult, then inside a NonBlockFuture, which is
	 * the shape every write method here returns.
	 */
	private Future<QueryResult<DBResponse>> createFutureFromRetCode(RetCode retCode) {
		QueryResult<DBResponse> query = new QueryResult<>(new DBResponse(retCode));
		NonBlockFuture futureResult = new NonBlockFuture(query);
		return futureResult;
	}
	
	
}
