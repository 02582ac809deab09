/*
 * Wraps a DAO so that each write stamps objects with the current time, runs on the wrapped DAO
 * and, when that DAO's control is MASTER, is forwarded to the sync platform handler once the local
 * write reports SUCCESS. Reads pass straight through. On a SLAVE DAO,
 * syncFromRemoteMasterToLocalSlave pulls the master's objects through the handler, deletes the
 * user's local objects and re-adds the pulled ones. The last sync time and status are shared
 * state, written by these sync paths and by onSyncEvent and read through the two getters.
 */
package com.intel.wearable.platform.timeiq.dblayer.sync.decorators;

import com.intel.wearable.platform.timeiq.dblayer.interfaces.DataBaseControl;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IDaoDecorator;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.ISyncEventListener;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.ISyncMethods;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.ISyncPlatformHandler;
import com.intel.wearable.platform.timeiq.dbobjects.DBObjectWithOperation;
import com.intel.wearable.platform.timeiq.dbobjects.DBResponse;
import com.intel.wearable.platform.timeiq.dbobjects.DaoTypeToClassConvertor;
import com.intel.wearable.platform.timeiq.dbobjects.QueryResult;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOSyncDbObject;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.protocol.DBOperation;
import com.intel.wearable.platform.timeiq.protocol.response.RetCode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Invalid input to any write method yields a null future rather than an exception, so callers must
 * check the result for null.
 */
public class GenericSyncDaoDecorator<T extends ITSOSyncDbObject> implements IGenericDaoImpl<T>, ISyncMethods<T>,
        IDaoDecorator<T>, ISyncEventListener {
    /**
     * The wrapped DAO; its getDBControl value decides which sync branch each method takes.
     */
    protected IGenericDaoImpl<T> m_daoImpl;
    /**
     * Used for remote reads, for forwarding writes made on a MASTER DAO and for on-demand sync.
     */
    protected ISyncPlatformHandler<T> m_syncHandler;

    private long m_lastSyncTimeStamp = -1; // init to -1 means Sync had not
    // occured.
    private RetCode m_lastSyncStatus = RetCode.RETCODE_NA;

    public GenericSyncDaoDecorator(IGenericDaoImpl<T> daoImpl, ISyncPlatformHandler<T> syncHandler) {
        m_daoImpl = daoImpl;
        m_syncHandler = syncHandler;
    }

    public long getLastSyncTimeStamp() {
        return m_lastSyncTimeStamp;
    }

    public RetCode getLastSyncStatus() {
        return m_lastSyncStatus;
    }

    @Override
    public Future<QueryResult<DBResponse>> addObject(T objectToAdd) throws TSODBException {

        Future<QueryResult<DBResponse>> retVal = null;

        // The object is stamped before the local write, and the forwarded list holds the same
        // reference, so the stored and forwarded copies share the modification time that
        // getAllAfterTimeStamp filters on.
        if (isObjectValid(objectToAdd)) {
            updateTimeStamp(objectToAdd);

            List<T> objList = createObjList(objectToAdd);

            Future<QueryResult<DBResponse>> addObjectFuture = m_daoImpl.addObject(objectToAdd);
            // For a MASTER DAO this blocks for up to 5 seconds waiting on the local write; the
            // caller gets the same future either way.
            syncOperationWithMaster(addObjectFuture, objList, DBOperation.CREATE);
            retVal = addObjectFuture;
        }

        return retVal;
    }

    @Override
    public Future<QueryResult<DBResponse>> addObjects(List<T> objectsToAdd) throws TSODBException {
        Future<QueryResult<DBResponse>> retVal = null;

        // A null or empty list, any invalid element or any duplicate id rejects the whole list,
        // and then nothing is stamped or written.
        if (areObjectsValid(objectsToAdd)) {
            updateTimeStamps(objectsToAdd);

            Future<QueryResult<DBResponse>> addObjectFuture = m_daoImpl.addObjects(objectsToAdd);
            syncOperationWithMaster(addObjectFuture, objectsToAdd, DBOperation.CREATE);
            retVal = addObjectFuture;
        }

        return retVal;
    }

    @Override
    public Future<QueryResult<DBResponse>> deleteAllObjectsByUserId(String userId) throws TSODBException {
        Future<QueryResult<DBResponse>> retVal = null;

        if (userId != null) {
            Future<QueryResult<DBResponse>> deleteObjectFuture = m_daoImpl.deleteAllObjectsByUserId(userId);
            // Forwards an empty object list with DELETE_ALL; only a null user id is rejected, so
            // an empty one still reaches the wrapped DAO.
            syncOperationWithMaster(deleteObjectFuture, new ArrayList<T>(), DBOperation.DELETE_ALL);
            retVal = deleteObjectFuture;
        }

        return retVal;
    }

    @Override
    public Future<QueryResult<DBResponse>> deleteObject(T objectToDelete) throws TSODBException {
        Future<QueryResult<DBResponse>> retVal = null;

        if (isObjectValid(objectToDelete)) {
            // deletion by id is synced with DBOperation.DELETE
            updateTimeStamp(objectToDelete);

            List<T> objList = createObjList(objectToDelete);

            Future<QueryResult<DBResponse>> addObjectFuture = m_daoImpl.deleteObject(objectToDelete);
            syncOperationWithMaster(addObjectFuture, objList, DBOperation.DELETE);

            retVal = addObjectFuture;
        }

        return retVal;
    }

    @Override
    public Future<QueryResult<DBResponse>> deleteObjects(List<T> objectsToDelete) throws TSODBException {
        Future<QueryResult<DBResponse>> retVal = null;

        if (areObjectsValid(objectsToDelete)) {
            // Duplicate ids fail validation, so each id is deleted and forwarded at most once.
            updateTimeStamps(objectsToDelete);

            Future<QueryResult<DBResponse>> addObjectFuture = m_daoImpl.deleteObjects(objectsToDelete);
            syncOperationWithMaster(addObjectFuture, objectsToDelete, DBOperation.DELETE);

            retVal = addObjectFuture;
        }

        return retVal;
    }

    @Override
    public Future<QueryResult<DBResponse>> updateObject(T objectToUpdate) throws TSODBException {
        Future<QueryResult<DBResponse>> retVal = null;

        if (isObjectValid(objectToUpdate)) {
            updateTimeStamp(objectToUpdate);

            List<T> ObjList = createObjList(objectToUpdate);

            Future<QueryResult<DBResponse>> addObjectFuture = m_daoImpl.updateObject(objectToUpdate);
            syncOperationWithMaster(addObjectFuture, ObjList, DBOperation.UPDATE);

            retVal = addObjectFuture;
        }

        return retVal;
    }

    @Override
    public Future<QueryResult<DBResponse>> multiTransaction(List<DBObjectWithOperation<T>> objects)
            throws TSODBException {
        Future<QueryResult<DBResponse>> retVal = null;

        // A null or empty list returns null without touching the wrapped DAO or throwing.
        if (objects != null && !objects.isEmpty()) {
            // Only DAOs with control NA accept multi-transactions, and nothing here is forwarded
            // to the sync handler; any sync-controlled DAO throws instead.
            if (m_daoImpl.getDBControl() == DataBaseControl.NA) {
                // updates timestamps of all valid objects
                handleDBObjects(objects);

                Future<QueryResult<DBResponse>> multiTransactionFuture = m_daoImpl.multiTransaction(objects);

                retVal = multiTransactionFuture;

            } else {
                throw new TSODBException(
                        "MultiTransaction method is currenly supported only for None sync DB's!, contact Dana Levin if you need this method implemented for a Sync DB.");
            }
        }

        return retVal;
    }

    /**
     * Invalid entries are passed on unstamped rather than rejected, leaving them to the wrapped
     * DAO.
     */
    private void handleDBObjects(List<DBObjectWithOperation<T>> objects) throws TSODBException {
        for (DBObjectWithOperation<T> obj : objects) {
            final T underlineObject = obj.getObject();

            if (isObjectValid(underlineObject)) {
                updateTimeStamp(underlineObject);
            }

        }

    }

    @Override
    public List<T> getAllObjectsByUserId(String userId) throws TSODBException {
        List<T> retVal = null;

        // Reads are neither stamped nor synced; they go straight to the wrapped DAO.
        retVal = m_daoImpl.getAllObjectsByUserId(userId);

        return retVal;
    }

    @Override
    public DataBaseControl getDBControl() {
        return m_daoImpl.getDBControl();
    }

    @Override
    public T getObjectById(String userId, String objectId) throws TSODBException {
        return m_daoImpl.getObjectById(userId, objectId);
    }

    @Override
    public List<T> getObjectsByIds(String userId, List<String> objectsIds) throws TSODBException {
        List<T> retVal;

        retVal = m_daoImpl.getObjectsByIds(userId, objectsIds);

        return retVal;
    }

    @Override
    public List<T> getAllAfterTimeStamp(String userId, long timeStamp) throws TSODBException {
        List<T> retVal;

        retVal = m_daoImpl.getAllAfterTimeStamp(userId, timeStamp);

        return retVal;
    }

    @Override
    public List<T> getAllAfterTimeStampFromRemoteMaster(String userId, long timeStamp) throws TSODBException {
        List<T> col = null;
        // Only a SLAVE reads from the remote master; any other role gets null, not an empty list.
        if (m_daoImpl.getDBControl() == DataBaseControl.SLAVE) {
            col = this.m_syncHandler.handleRemoteReadExecution(userId, timeStamp);
        }

        return col;
    }

    @Override
    public List<T> getAllAfterTimeStampFromRemoteSlave(String userId, long timeStamp) throws TSODBException {
        List<T> col = null;
        // Mirror of the master read: only a MASTER asks the handler, and the same handler call
        // serves both directions.
        if (m_daoImpl.getDBControl() == DataBaseControl.MASTER) {
            col = this.m_syncHandler.handleRemoteReadExecution(userId, timeStamp);
        }

        return col;
    }

    @Override
    public Future<QueryResult<DBResponse>> syncFromRemoteMasterToLocalSlave(String userId, long timeStamp)
            throws TSODBException {

        Future<QueryResult<DBResponse>> retVal = null;
        // Steps run in order: remote read, local delete-all, then re-add. A null remote read
        // leaves local data and sync status untouched and returns null.
        if (m_daoImpl.getDBControl() == DataBaseControl.SLAVE) {

            List<T> allAfterTimeStamp = this.getAllAfterTimeStampFromRemoteMaster(userId, timeStamp);

            if (allAfterTimeStamp != null) {
                Future<QueryResult<DBResponse>> deleteAllObjectsByUserId = this.m_daoImpl.deleteAllObjectsByUserId(userId);
                try {
                    // The delete must report SUCCESS within 10 seconds before anything is
                    // re-added, so the re-add starts from an empty local set for this user.
                    QueryResult<DBResponse> queryResult = deleteAllObjectsByUserId.get(10L, TimeUnit.SECONDS);
                    DBResponse result = queryResult.getResult();
                    if (result != null && result.getRetCode() == RetCode.SUCCESS) {
                        retVal = m_daoImpl.addObjects(allAfterTimeStamp);
                        // This second wait has no timeout. FULLY_SYNCED is recorded only when the
                        // add reports SUCCESS; any other add result leaves the previous status in
                        // place but still returns the add future.
                        if (retVal != null && retVal.get().getResult().getRetCode() == RetCode.SUCCESS) {
                            m_lastSyncTimeStamp = System.currentTimeMillis();
                            m_lastSyncStatus = RetCode.FULLY_SYNCED;
                        }
                    } else {
                        // A failed or missing delete response returns the delete future and marks
                        // the sync FAILED without adding anything.
                        retVal = deleteAllObjectsByUserId;
                        m_lastSyncTimeStamp = System.currentTimeMillis();
                        m_lastSyncStatus = RetCode.FAILED;
                    }
                } catch (InterruptedException e) {
                    // Any wait failure, including one from the add's get, replaces the result with
                    // the delete future and records ERROR.
                    retVal = deleteAllObjectsByUserId;
                    m_lastSyncTimeStamp = System.currentTimeMillis();
                    m_lastSyncStatus = RetCode.ERROR;
                } catch (ExecutionException e) {
                    retVal = deleteAllObjectsByUserId;
                    m_lastSyncTimeStamp = System.currentTimeMillis();
                    m_lastSyncStatus = RetCode.ERROR;
                } catch (TimeoutException e) {
                    retVal = deleteAllObjectsByUserId;
                    m_lastSyncTimeStamp = System.currentTimeMillis();
                    m_lastSyncStatus = RetCode.ERROR;
                }
            }
        }
        else{
            throw new TSODBException("illegal use of method GenericSyncDaoDecorator.syncRemoteMasterWithSlave(), can only be used on Slave Dao's");
        }
        
        return retVal;
    }

    @Override
    public void syncFromLocalMasterToRemoteSlave() {
        // Delegates entirely to the handler; this call itself does not touch the last sync status
        // or time.
        this.m_syncHandler.trySyncByDemand();
    }

    private void syncOperationWithMaster(Future<QueryResult<DBResponse>> localWriteResult, List<T> objToWrite, DBOperation operation) {
        // only MASTER daos propagate successful local writes to the sync handler
        if (localWriteResult != null) {
            if (m_daoImpl.getDBControl() == DataBaseControl.MASTER) {
                try {
                    // Waits at most 5 seconds. Forwarding happens only for a non-null result whose
                    // response is SUCCESS, so failed local writes are not replicated.
                    QueryResult<DBResponse> queryResult = localWriteResult.get(5L, TimeUnit.SECONDS);
                    if(queryResult != null){
	                    DBResponse result = queryResult.getResult();
	                    if (result != null && result.getRetCode() == RetCode.SUCCESS) {
	                        // The DaoType comes from the wrapped DAO's deserialize class and tags
	                        // which kind of objects the handler receives.
	                        m_syncHandler.handleRemoteWriteExecution(objToWrite, DaoTypeToClassConvertor.getDaoTypeByDaoClass(this.getDeserializeClass()), operation);
	                    }
                    }
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so code further up the stack can still see the
                    // interruption.
                    Thread.currentThread().interrupt();
                    m_lastSyncTimeStamp = System.currentTimeMillis();
                    m_lastSyncStatus = RetCode.ERROR;
                } catch (ExecutionException e) {
                    m_lastSyncTimeStamp = System.currentTimeMillis();
                    m_lastSyncStatus = RetCode.ERROR;
                } catch (TimeoutException e) {
                    m_lastSyncTimeStamp = System.currentTimeMillis();
                    m_lastSyncStatus = RetCode.ERROR;
                } catch (Exception e) {
                    m_lastSyncTimeStamp = System.currentTimeMillis();
                    m_lastSyncStatus = RetCode.ERROR;
                }
            }
        }
    }

    /**
     * Wraps one object so that single writes and bulk writes share the list-based forward path.
     */
    protected List<T> createObjList(T object) {
        List<T> objList = new ArrayList<>();
        objList.add(object);
        return objList;
    }

    protected void updateTimeStamp(T object) {
        // Uses wall-clock milliseconds, so two objects stamped in the same millisecond compare
        // equal in SyncComparator.
        object.setModificationTimeStamp(System.currentTimeMillis());
    }

    protected void updateTimeStamps(Collection<T> objects) {
        for (T obj : objects) {
            updateTimeStamp(obj);
        }
    }

    /**
     * True only when the object is non-null and both its object id and user id are non-null and
     * non-empty; every other combination gives false.
     */
    private boolean isObjectValid(T object) throws TSODBException {
        if (object != null) {
            if (object.getObjectId() != null && !object.getObjectId().isEmpty()) {

                if (object.getUserId() != null && !object.getUserId().isEmpty()) {
                    return true;
                } else {
                    return false;
                }
            } else {
                if (object.getUserId() != null && !object.getUserId().isEmpty()) {
                    return false;
                } else {
                    return false;
                }
            }
        } else {
            return false;
        }
    }

    private boolean areObjectsValid(List<T> objectsToAdd) throws TSODBException {
        if (objectsToAdd != null && !objectsToAdd.isEmpty()) {
            // Example: ids [a, b, a] all pass isObjectValid, but the set ends with 2 ids against 3
            // objects, so the list is rejected.
            HashSet<String> hashSet = new HashSet<>();
            for (T object : objectsToAdd) {
                if (!isObjectValid(object)) {
                    return false;
                }
                hashSet.add(object.getObjectId());
            }
            // meaning there are duplicate keys!!
            if (hashSet.size() != objectsToAdd.size()) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }


	@Override
	public Class<T> getDeserializeClass() {
		return m_daoImpl.getDeserializeClass();
	}

    /**
     * Exposes the wrapped DAO, through which callers skip stamping and sync.
     */
    @Override
    public IGenericDaoImpl<T> getDecoratedDao() {
        return m_daoImpl;
    }

    @Override
    public void onSyncEvent(Future<QueryResult<DBResponse>> eventResp) {
    	// Copies the return code of a finished sync event into the last sync status, waiting up to
    	// 10 seconds. A null future is ignored, and any wait failure records ERROR.
    	if (eventResp != null){
    		try {
    			QueryResult<DBResponse> queryResult = eventResp.get(10L, TimeUnit.SECONDS);
					m_lastSyncStatus = queryResult.getResult().getRetCode();
					m_lastSyncTimeStamp = System.currentTimeMillis();
			} catch (InterruptedException e) {
				m_lastSyncStatus = RetCode.ERROR;
				m_lastSyncTimeStamp = System.currentTimeMillis();
			} catch (ExecutionException e) {
				m_lastSyncStatus = RetCode.ERROR;
				m_lastSyncTimeStamp = System.currentTimeMillis();
    		} catch (TimeoutException e) {
				m_lastSyncStatus = RetCode.ERROR;
				m_lastSyncTimeStamp = System.currentTimeMillis();
			}
    	}
    }
}
