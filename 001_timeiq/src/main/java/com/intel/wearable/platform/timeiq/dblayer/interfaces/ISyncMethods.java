package com.intel.wearable.platform.timeiq.dblayer.interfaces;

import com.intel.wearable.platform.timeiq.dbobjects.DBResponse;
import com.intel.wearable.platform.timeiq.dbobjects.QueryResult;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOSyncDbObject;
import com.intel.wearable.platform.timeiq.exception.TSODBException;

import java.util.List;
import java.util.concurrent.Future;

/**
 * Sync calls between a master DB, which every instance writes to, and slaves that only consume its
 * changes. The RemoteMaster and RemoteSlave reads go in opposite directions: a slave asks what the
 * master changed, and a master asks what the slave changed. syncFromRemoteMasterToLocalSlave is
 * valid only on a slave and runs in a fixed order: fetch, delete all local objects, re-add.
 * syncFromLocalMasterToRemoteSlave only asks the handler to sync now.
 */
public interface ISyncMethods<T extends ITSOSyncDbObject> {
	/**
	 * get all objects that were modified in the Master db, hence the name
	 * Remote for Master objects.
	 * a slave request to sync his local DB with all items that the master DB has. 
	 * since the Master DB is modified from all instances and the slaves are read-only DB,
	 * they can only consume "change" events. 
	 * NOTE: cares because returning a collection is not the best-practice
	 * for dealing with enterprise scale solutions.
	 *
	 * @param timeStamp
	 * @return
	 * @throws TSODBException
	 */
	List<T> getAllAfterTimeStampFromRemoteMaster(String userId, long timeStamp) throws TSODBException;

	
	/**
	 * get all objects that were modified in the slave db, its the other way that the
	 * slave instance has to know what went wrong with his DB write/read operations,
	 * a way to know what he should (re)write in his DB. 
	 * NOTE: cares because returning a collection is not the best-practice
	 * for dealing with enterprise scale solutions.
	 *
	 * @param timeStamp
	 * @return
	 * @throws TSODBException
	 */
	List<T> getAllAfterTimeStampFromRemoteSlave(String userId, long timeStamp) throws TSODBException;
	
	/**
	 * A slave request to sync his local DB with all items that the master DB has. 
	 * since the Master DB is modified from all instances and the slaves are read-only DB,
	 * they can only consume "change" events. 
	 * 
	 * NOTE: THIS METHOD CAN ONLY BE USED ON SLAVES INSTANCES!!!!
	 * THE SYNC ORDER IS AS FOLLOWS:
	 * 1) slave try to get change events from master (via getAllAfterTimeStampFromRemoteMaster)
	 * 2) slave deletes all his Objects of this type (deleteAllObjects)
	 * 3) slave reWrite all objects it received from master to his local DB(addObjects)
	 * updates the last SyncStatus and LastSyncTimeStamp along the way. 
	 *  
	 * thows exception on non SLAVE instances calls.
	 * 
	 * @param timeStamp
	 * @return
	 * @throws TSODBException
	 */
	Future<QueryResult<DBResponse>> syncFromRemoteMasterToLocalSlave(String userId, long timeStamp) throws TSODBException;


	/**
	 * asks the sync platform handler to sync the local master with the remote slaves on demand.
	 *  
	 * @throws TSODBException
	 */
	void syncFromLocalMasterToRemoteSlave() throws TSODBException;
}
