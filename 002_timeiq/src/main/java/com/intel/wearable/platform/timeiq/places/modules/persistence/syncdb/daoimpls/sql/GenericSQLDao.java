/*
 * Stores objects of one class as JSON in a single SQL table keyed by object id. Reads run a query,
 * deserialize the JSON column of each row, always close the cursor and turn any failure into a
 * logged TSODBException. Writes serialize the object and run under m_lock, and they report their
 * outcome as a completed NonBlockFuture holding a DBResponse RetCode rather than throwing.
 * addObjects and multiTransaction run their per-item writes inside one transaction that is marked
 * successful only when every item reports SUCCESS. Table creation and upgrade take their SQL text
 * from the create/update strategy.
 */
package com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.sql;

import com.intel.wearable.platform.timeiq.common.externallibs.IJSONUtils;
import com.intel.wearable.platform.timeiq.common.factory.CommonClassPool;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.storage.db.IContentValues;
import com.intel.wearable.platform.timeiq.common.storage.db.ICursor;
import com.intel.wearable.platform.timeiq.common.storage.db.IDaoCreateUpdateConsumer;
import com.intel.wearable.platform.timeiq.common.storage.db.IDbManager;
import com.intel.wearable.platform.timeiq.common.storage.db.ISqlDb;
import com.intel.wearable.platform.timeiq.common.storage.db.TSOSqlDbException;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.DataBaseControl;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.ICreateUpdateStrategy;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IDBSourceDefinition;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IDbPlatformImpl;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoQuery;
import com.intel.wearable.platform.timeiq.dblayer.sync.NonBlockFuture;
import com.intel.wearable.platform.timeiq.dbobjects.DBObjectWithOperation;
import com.intel.wearable.platform.timeiq.dbobjects.DBResponse;
import com.intel.wearable.platform.timeiq.dbobjects.QueryResult;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOBaseDBObject;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.DefaultSQLCreateUpdateStrategy;
import com.intel.wearable.platform.timeiq.protocol.response.RetCode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Implementation of generic DAO for SQL DMBS
 * It assume that the table have 2 columns:
 * Id - the object id
 * objectAsJson - the object as json
 */
public class GenericSQLDao<T extends ITSOBaseDBObject> implements IGenericDaoImpl<T>, IDaoCreateUpdateConsumer {

	/**
	 * m_DBControl and m_tableName come from the source definition for m_deserializeClass; m_lock
	 * serializes writes and schema commands on this instance.
	 */
	protected DataBaseControl m_DBControl = DataBaseControl.NA;
	protected Class<T> m_deserializeClass;
	protected IJSONUtils s_JSONUtils;
	protected IDbManager m_dbManager;
	protected ITSOLogger m_logger;
	protected String m_tableName;
	protected ICreateUpdateStrategy m_createUpdateStrategy;
	protected Object m_lock = new Object();

	public static final String ID_COL_NAME = "Id";
	public static final String OBJ_AS_JSON_COL_NAME = "objectAsJson";
	/**
	 * Index 1 assumes the table lists Id first and objectAsJson second, since reads use SELECT *
	 * and fetch this position.
	 */
	public static final int OBJ_AS_JSON_COL_NAME_IDX = 1;

	/**
	 * The default strategy is built from the resolved table name, so the name must be looked up
	 * before it is created.
	 */
	public GenericSQLDao(IDBSourceDefinition idbSourceDefinition, Class<T> deserializeClassName) {
		super();
		m_deserializeClass = deserializeClassName;
		m_DBControl = idbSourceDefinition.getDbControl(deserializeClassName);
		m_tableName = idbSourceDefinition.getDbCollectionName(deserializeClassName);
		m_createUpdateStrategy = new DefaultSQLCreateUpdateStrategy(m_tableName);
		s_JSONUtils = ClassFactory.getInstance().resolve(IJSONUtils.class);
		m_dbManager = ClassFactory.getInstance().resolve(IDbManager.class);
		m_logger = CommonClassPool.getTSOLogger();
	}

	/**
	 * Runs the full default setup first, then replaces the default strategy with the given one.
	 */
	public GenericSQLDao(IDBSourceDefinition idbSourceDefinition, Class<T> deserializeClassName, ICreateUpdateStrategy createUpdateStrategy) {
		this(idbSourceDefinition, deserializeClassName);
		m_createUpdateStrategy = createUpdateStrategy;
	}

	// Escapes a value for use inside a single-quoted SQL literal
	private static String escapeSqlValue(Object value) {
		// Doubles each single quote so the value stays inside its quoted literal, for example
		// O'Neil becomes O''Neil; a null value becomes the text null.
		return String.valueOf(value).replace("'", "''");
	}

	@Override
	public DataBaseControl getDBControl() {
		return m_DBControl;
	}

	@Override
	public Class<T> getDeserializeClass() {
		return m_deserializeClass;
	}

	@Override
	public List<T> getAllObjectsByUserId(String userId) throws TSODBException {
		ICursor cursor = null;
		try {
			ISqlDb database = m_dbManager.getDefaultDb(true);
			List<T> retVal = new ArrayList<>();
			// The query has no WHERE clause, so every row of the table is returned and userId does
			// not narrow it.
			cursor = database.rawQuery("SELECT * FROM " + m_tableName);
			// moveToFirst is false on an empty table, so the empty list is returned.
			if (cursor.moveToFirst()) {
				boolean continueRun = true;
				do {
					String jsonData = cursor.getString(OBJ_AS_JSON_COL_NAME_IDX);
					T data = s_JSONUtils.fromJson(jsonData, m_deserializeClass);
					retVal.add(data);
					// The last-row check comes before moveToNext, so the loop ends right after
					// reading the final row.
					if (cursor.isLast()) {
						continueRun = false;
					} else {
						cursor.moveToNext();
					}
				} while (continueRun);
			}

			return retVal;
		} catch (Exception e) {
			m_logger.addToLog(true, GenericSQLDao.class.getSimpleName(), e.getMessage(), e);
			throw new TSODBException(e.getMessage(), e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	@Override
	public T getObjectById(String userId, String objectId) throws TSODBException {
		ICursor cursor = null;
		try {
			ISqlDb database = m_dbManager.getDefaultDb(true);

			cursor = database.rawQuery("SELECT * FROM " + m_tableName + " WHERE " + ID_COL_NAME + " = '" + escapeSqlValue(objectId) + "'");
			// Only the first matching row is read; a missing id is logged as a non-error and
			// yields null.
			if (cursor.moveToFirst()) {
				String jsonData = cursor.getString(OBJ_AS_JSON_COL_NAME_IDX);
				return s_JSONUtils.fromJson(jsonData, m_deserializeClass);
			}

			m_logger.addToLog(false, GenericSQLDao.class.getSimpleName(), "Trying to get non existing item =>  ObjectId : " + objectId);

			return null;
		} catch (Exception e) {
			m_logger.addToLog(true, GenericSQLDao.class.getSimpleName(), e.getMessage(), e);
			throw new TSODBException(e.getMessage(), e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	@Override
	public Future<QueryResult<DBResponse>> updateObject(T t) throws TSODBException {

		try {
			// The object is serialized once for this log line and again under the lock for
			// storage.
			m_logger.addToLog(false, GenericSQLDao.class.getSimpleName(), "trying to update object-" + s_JSONUtils.toJson(t) + " in table-" + m_tableName);

			long retVal = -1;
			synchronized (m_lock) {
				String data = s_JSONUtils.toJson(t);
				ISqlDb database = m_dbManager.getDefaultDb(true);
				IContentValues cv = database.createContentValues();
				cv.put(ID_COL_NAME, t.getObjectId());
				cv.put(OBJ_AS_JSON_COL_NAME, data);

				// Rewrites both columns of the row whose Id matches; a positive result counts as
				// success.
				retVal = database.update(m_tableName, cv, ID_COL_NAME + " = '" + escapeSqlValue(t.getObjectId()) + "'");
			}
			if (retVal > 0) {
				m_logger.addToLog(false, GenericSQLDao.class.getSimpleName(), "object-" + s_JSONUtils.toJson(t) + " in table-" + m_tableName + " UPDATED successfully!");
				return createSuccessRetVal();
			}
		} catch (Exception e) {
			m_logger.addToLog(true, GenericSQLDao.class.getSimpleName(), e.getMessage(), e);
		}
		// Both a zero result and a caught exception are reported as NO_SUCH_ELEMENT with the
		// object's id.
		DBResponse dbResponse = new DBResponse(RetCode.NO_SUCH_ELEMENT, t.getObjectId());
		QueryResult<DBResponse> queryResult = new QueryResult<>(dbResponse);
		return new NonBlockFuture<>(queryResult);
	}

	@Override
	public Future<QueryResult<DBResponse>> addObjects(List<T> ts) throws TSODBException {
		// Starts as SUCCESS, so an empty list returns success and commits an empty transaction.
		Future<QueryResult<DBResponse>> retVal = createSuccessRetVal();
		// The lock is held across the whole transaction; addObject locks m_lock again, which works
		// because Java monitors are reentrant for the same thread.
		synchronized (m_lock) {
			ISqlDb database = m_dbManager.getDefaultDb(true);
			database.beginTransaction();

			try {
				boolean isAllOK = true;
				for (int currItemIdx = 0; currItemIdx < ts.size(); currItemIdx++) {
					try {
						// retVal is overwritten on each item, so the caller gets the last item's
						// result, or on failure the failing item's response, such as
						// ALREADY_EXISTS.
						retVal = addObject(ts.get(currItemIdx));
						if (retVal.get().getResult().getRetCode() != RetCode.SUCCESS) {
							isAllOK = false;
							break;
						}
					} catch (InterruptedException e) {
						isAllOK = false;
						m_logger.addToLog(true, GenericSQLDao.class.getSimpleName(), e.getMessage(), e);
					} catch (ExecutionException e) {
						isAllOK = false;
						m_logger.addToLog(true, GenericSQLDao.class.getSimpleName(), e.getMessage(), e);
					}
				}
				// Without this call the transaction ends unmarked, so a single failed item keeps
				// the whole batch from being marked successful.
				if (isAllOK) {
					database.setTransactionSuccessful();
				}
			} catch (Exception e) {
				m_logger.addToLog(true, GenericSQLDao.class.getSimpleName(), e.getMessage(), e);
				// An unexpected exception replaces the result with a plain FAILED response.
				retVal = new NonBlockFuture<>(new QueryResult<DBResponse>(new DBResponse(RetCode.FAILED)));
			} finally {
				// The transaction is ended on every path, including after an exception.
				database.endTransaction();
			}
		}

		return retVal;
	}

	@Override
	public Future<QueryResult<DBResponse>> multiTransaction(List<DBObjectWithOperation<T>> objectWithOperationList) throws TSODBException {
		Future<QueryResult<DBResponse>> retVal = createSuccessRetVal();
		synchronized (m_lock) {
			ISqlDb database = m_dbManager.getDefaultDb(true);
			database.beginTransaction();
			try {
				boolean isAllOK = true;
				for (int currItemIdx = 0; currItemIdx < objectWithOperationList.size(); currItemIdx++) {
					try {
						DBObjectWithOperation<T> tdbObjectWithOperation = objectWithOperationList.get(currItemIdx);
						T object = tdbObjectWithOperation.getObject();
						switch (tdbObjectWithOperation.getOperation()) {
						case CREATE:
							retVal = addObject(object);
							break;
						case UPDATE:
							retVal = updateObject(object);
							break;
						case DELETE:
							retVal = deleteObject(object);
							break;

						// An unknown operation leaves retVal as the previous item's result, or the
						// initial SUCCESS for the first item, and that is what gets checked.
						default:
							break;
						}

						if (retVal.get().getResult().getRetCode() != RetCode.SUCCESS) {
							isAllOK = false;
							break;
						}
					} catch (InterruptedException e) {
						isAllOK = false;
						m_logger.addToLog(true, GenericSQLDao.class.getSimpleName(), e.getMessage(), e);
					} catch (ExecutionException e) {
						isAllOK = false;
						m_logger.addToLog(true, GenericSQLDao.class.getSimpleName(), e.getMessage(), e);
					}
				}
				if (isAllOK) {
					database.setTransactionSuccessful();
				}
			} catch (Exception e) {
				m_logger.addToLog(true, GenericSQLDao.class.getSimpleName(), e.getMessage(), e);
				retVal = new NonBlockFuture<>(new QueryResult<DBResponse>(new DBResponse(RetCode.FAILED)));
			} finally {
				database.endTransaction();
			}
		}

		return retVal;
	}

	/**
	 * Builds a new, already completed future for each caller.
	 */
	protected Future<QueryResult<DBResponse>> createSuccessRetVal() {
		DBResponse dbResponse = new DBResponse(RetCode.SUCCESS);
		QueryResult<DBResponse> queryResult = new QueryResult<>(dbResponse);
		return new NonBlockFuture<>(queryResult);
	}

	@Override
	public Future<QueryResult<DBResponse>> addObject(T t) throws TSODBException {
		// Serialization happens before taking the lock, so the lock covers only the database work.
		String data = s_JSONUtils.toJson(t);
		synchronized (m_lock) {
			ISqlDb database = m_dbManager.getDefaultDb(true);
			try {
				m_logger.addToLog(false, GenericSQLDao.class.getSimpleName(), "trying to add new object-" + s_JSONUtils.toJson(t) + " in table-" + m_tableName);
				IContentValues cv = database.createContentValues();
				cv.put(ID_COL_NAME, t.getObjectId());
				cv.put(OBJ_AS_JSON_COL_NAME, data);
				// A positive insert result means the row was added.
				long retVal = database.insert(m_tableName, cv);
				if (retVal > 0) {
					m_logger.addToLog(false, GenericSQLDao.class.getSimpleName(), "object-" + s_JSONUtils.toJson(t) + " in table-" + m_tableName + " ADDED successfully!");
					return createSuccessRetVal();
				} else {
					m_logger.addToLog(true, GenericSQLDao.class.getSimpleName(), "Error while adding object-" + s_JSONUtils.toJson(t) + " in table-" + m_tableName);
				}
			} catch (Exception e) {
				m_logger.addToLog(true, GenericSQLDao.class.getSimpleName(), e.getMessage(), e);
			}
		}
		// A non-positive insert result and a caught exception are both reported as ALREADY_EXISTS
		// with the object's id.
		DBResponse dbResponse = new DBResponse(RetCode.ALREADY_EXISTS, t.getObjectId());
		QueryResult<DBResponse> queryResult = new QueryResult<>(dbResponse);
		return new NonBlockFuture<>(queryResult);
	}

	@Override
	public Future<QueryResult<DBResponse>> deleteAllObjectsByUserId(String userId) throws TSODBException {
		m_logger.addToLog(false, GenericSQLDao.class.getSimpleName(), "deleting all objects for user from table-" + m_tableName);
		// With no WHERE clause this removes every row in the table, whatever userId is.
		String querySrt = "DELETE FROM " + m_tableName;
		return runQueryByCommand(querySrt);
	}

	@Override
	public Future<QueryResult<DBResponse>> deleteObject(T t) throws TSODBException {

		m_logger.addToLog(false, GenericSQLDao.class.getSimpleName(), "deleting object-" + s_JSONUtils.toJson(t) + " from table-" + m_tableName);
		// Succeeds whenever the statement runs without throwing, even if no row has this id.
		String sqlCommand = "DELETE FROM " + m_tableName + " WHERE " + ID_COL_NAME + " = '" + escapeSqlValue(t.getObjectId()) + "'";
		return runQueryByCommand(sqlCommand);
	}

	@Override
	public Future<QueryResult<DBResponse>> deleteObjects(List<T> ts) throws TSODBException {
		// An empty list returns SUCCESS before any SQL is built, so the statement below never ends
		// in a bare WHERE.
		if (ts == null || ts.isEmpty()) {
			m_logger.addToLog(false, GenericSQLDao.class.getSimpleName(), "deleteObjects() Got request to delete null or empty list from table-" + m_tableName
					+ ", doing nothing and return");
			return createSuccessRetVal();
		}

		for (T objectToLog : ts) {
			m_logger.addToLog(false, GenericSQLDao.class.getSimpleName(), "trying to delete object-" + s_JSONUtils.toJson(objectToLog) + " from table-" + m_tableName);
		}
		// Joins one condition per object with OR; for ids a and b the statement is DELETE FROM
		// table WHERE Id = 'a' OR Id = 'b'.
		String querySrt = "DELETE FROM " + m_tableName + " WHERE ";
		for (int currItemIdx = 0; currItemIdx < ts.size(); currItemIdx++) {
			querySrt += ID_COL_NAME + " = '" + escapeSqlValue(ts.get(currItemIdx).getObjectId()) + "'";
			if (currItemIdx < ts.size() - 1) {
				querySrt += " OR ";
			}
		}
		return runQueryByCommand(querySrt);
	}

	/**
	 * Turns any exception from execSQL into a FAILED response instead of throwing; the failure log
	 * holds only the message.
	 */
	private Future<QueryResult<DBResponse>> runQueryByCommand(String command) {
		try {
			m_logger.addToLog(false, GenericSQLDao.class.getSimpleName(), "GenericSQLDao trying to run query-" + command);
			synchronized (m_lock) {
				ISqlDb database = m_dbManager.getDefaultDb(true);
				database.execSQL(command);
			}
		} catch (Exception e) {
			m_logger.addToLog(true, GenericSQLDao.class.getSimpleName(), "query-" + command + " failed with exception-" + e.getMessage());
			DBResponse dbResponse = new DBResponse(RetCode.FAILED);
			QueryResult<DBResponse> queryResult = new QueryResult<>(dbResponse);
			return new NonBlockFuture<>(queryResult);
		}

		m_logger.addToLog(false, GenericSQLDao.class.getSimpleName(), "query-" + command + " has executed successfully");
		return createSuccessRetVal();
	}

	@Override
	public List<T> getAllAfterTimeStamp(String userId, long timeStamp) throws TSODBException {
		//TODO remove this method from the interface 
		String msg = "Method not relevant only for sync Object - TODO remove this method from the interface";
		m_logger.addToLog(true, GenericSQLDao.class.getSimpleName(), msg);
		// Always throws; this DAO has no timestamp-based lookup.
		throw new TSODBException(msg);
	}

	@Override
	public List<T> getObjectsByIds(String userId, List<String> strings) throws TSODBException {
		// The database handle is taken before the empty check, so it is fetched even when no query
		// runs.
		ISqlDb database = m_dbManager.getDefaultDb(true);
		List<T> retVal = new ArrayList<>();

		if (strings == null || strings.size() == 0) {
			return retVal;
		}
		ICursor cursor = null;
		try {

			// The first id opens the WHERE clause and each further id adds an OR; rows come back
			// in table order, ids with no row are skipped, and a repeated id still matches its row
			// once.
			String command = "SELECT * FROM " + m_tableName + " WHERE " + ID_COL_NAME + " = '" + escapeSqlValue(strings.get(0)) + "'";
			for (int currIdx = 1; currIdx < strings.size(); currIdx++) {
				command += (" OR " + ID_COL_NAME + " = '" + escapeSqlValue(strings.get(currIdx)) + "'");
			}
			cursor = database.rawQuery(command);
			if (cursor.moveToFirst()) {
				boolean continueRun = true;
				do {
					String jsonData = cursor.getString(OBJ_AS_JSON_COL_NAME_IDX);
					T data = s_JSONUtils.fromJson(jsonData, m_deserializeClass);
					retVal.add(data);
					if (cursor.isLast()) {
						continueRun = false;
					} else {
						cursor.moveToNext();
					}
				} while (continueRun);
			}

			return retVal;
		} catch (Exception e) {
			m_logger.addToLog(true, GenericSQLDao.class.getSimpleName(), e.getMessage(), e);
			throw new TSODBException(e.getMessage(), e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	@Override
	public void onCreateCommand(IDbPlatformImpl idb) throws TSODBException {
		m_logger.addToLog(false, GenericSQLDao.class.getSimpleName(), "GenericSQLDao trying to create Table-" + m_tableName);
		// Takes the table creation SQL from the strategy and runs it directly on the platform
		// handle given here.
		IGenericDaoQuery<String> iGenericDaoQuery = m_createUpdateStrategy.onCreateDB();
		runCommand(idb, iGenericDaoQuery);
	}

	@Override
	public void onUpgradeCommand(IDbPlatformImpl idb, int oldVersion, int newVersion) throws TSODBException {
		m_logger.addToLog(false, GenericSQLDao.class.getSimpleName(), "GenericSQLDao trying to update Table-" + m_tableName);
		IGenericDaoQuery<String> iGenericDaoQuery = m_createUpdateStrategy.onUpdateDB();
		runCommand(idb, iGenericDaoQuery);
	}

	/**
	 * Expects the platform handle to be an ISqlDb; only TSOSqlDbException is logged and rethrown
	 * as TSODBException.
	 */
	private void runCommand(IDbPlatformImpl database, IGenericDaoQuery<String> iGenericDaoQuery) throws TSODBException {

		try {
			synchronized (m_lock) {
				((ISqlDb) database).execSQL(iGenericDaoQuery.getQuery());
			}
		} catch (TSOSqlDbException e) {
			m_logger.addToLog(true, GenericSQLDao.class.getSimpleName(), e.getMessage(), e);
			throw new TSODBException(e.getMessage(), e);
		}
	}
}
