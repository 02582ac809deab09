package com.intel.wearable.platform.timeiq.dblayer.interfaces;

import com.intel.wearable.platform.timeiq.dbobjects.DBObjectWithOperation;
import com.intel.wearable.platform.timeiq.dbobjects.DBResponse;
import com.intel.wearable.platform.timeiq.dbobjects.QueryResult;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOBaseDBObject;
import com.intel.wearable.platform.timeiq.exception.TSODBException;

import java.util.List;
import java.util.concurrent.Future;

/**
 * Contract for one stored object type T. Writes (add, update, delete, bulk, multi-transaction)
 * hand back a Future, so the outcome is known only after get() on it, while reads return their
 * results directly. getAllAfterTimeStamp compares against the modification stamp, so every write
 * path must refresh that stamp or sync will miss the change. getDBControl reports the replication
 * role (master, slave or none) of the collection, not how the store itself behaves.
 * getDeserializeClass names the concrete class that T is mapped to and from.
 */
public interface IGenericDaoImpl<T extends ITSOBaseDBObject> {
	/**
     * add list of object to DB
	 * @param objectsToAdd
	 * @return a Future for the actual response
	 * @throws TSODBException
	 */
	Future<QueryResult<DBResponse>> addObjects(List<T> objectsToAdd) throws TSODBException;
	
	/**
     * add object to DB
	 * @param objectToAdd
	 * @return a Future for the actual response
	 * @throws TSODBException
	 */
	Future<QueryResult<DBResponse>> addObject(T objectToAdd) throws TSODBException;
	
	
	/**
     * the caller should verify that userId and object id are not null/empty.
	 * @param userId
	 * @param objectId
	 * @return the object with the given id
	 * @throws TSODBException
	 */
	T getObjectById(String userId, String objectId) throws TSODBException;
	
	
	/**
	 * @param objectToDelete
	 * @return a Future for the actual response
	 * @throws TSODBException
	 */
	Future<QueryResult<DBResponse>> deleteObject(T objectToDelete) throws TSODBException;
	
	/**
	 * @param objectToUpdate
	 * @return a Future for the actual response
	 * @throws TSODBException
	 */
	Future<QueryResult<DBResponse>> updateObject(T objectToUpdate) throws TSODBException;
	
	
 	/**
     * bulk delete
	 * @param objectsToDelete
	 * @return a Future for the actual response
	 * @throws TSODBException
	 */
	Future<QueryResult<DBResponse>> deleteObjects(List<T> objectsToDelete) throws TSODBException;
	
 	
    /**
     * delete everything for a specific user
     * 
     * @param userId
     * @return a Future for the actual response
     * @throws TSODBException
     */
    Future<QueryResult<DBResponse>> deleteAllObjectsByUserId(String userId) throws TSODBException; 
    
    /**
     * a multi transaction api, allows multiple operations to execute as a single
     * bulk operation.
     * @param objects
     * @return a Future for the actual response
     */
    Future<QueryResult<DBResponse>> multiTransaction(List<DBObjectWithOperation<T>> objects) throws TSODBException; 

    /**
     * gets all objects after a specific timeStamp, please note, the timeStamp does
     * not refer to creation time stamp, but rather to "lastModified", hence on every
     * update action within DB, this value has to be updated to keep the syncing process
     * correct. 
     * 
     * @param timeStamp
     * @return collection of Objects that were modified after a specific time stamp.
     * @throws TSODBException
     */
    List<T> getAllAfterTimeStamp(String userId, long timeStamp) throws TSODBException;
    
    /**
     * 
     * @param userId
     * @return all objects of this type for this userId
     * @throws TSODBException
     */
    List<T> getAllObjectsByUserId(String userId) throws TSODBException;
    
    /**
     * 
     * @param userId
     * @return all objects of this type for this userId, objects with id in objectsIds list
     * @throws TSODBException
     */
    List<T> getObjectsByIds(String userId, List<String> objectsIds) throws TSODBException;
    
    /**
     * 
     * @return a DB Control flag, indicating if the collection is supposed to be replicated in master/slave
     * DB not directly related to the actual DB behavior.
     */
    DataBaseControl getDBControl();
    
    /**
     * 
     * @return deserializedClass, the actual associated class for mapping T <=> DBXXXX
     */
    Class<T> getDeserializeClass();
    

}
